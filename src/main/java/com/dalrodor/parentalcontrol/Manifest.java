package com.dalrodor.parentalcontrol;

/**
 * Holds the permission name that restricts who may receive this app's C2D push messages.
 */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.positiveminds.parentalcontrol.permission.C2D_MESSAGE";
    }
}
