package com.DrameRo;

public final class R {
    public static final class string {
        public static final int app_name=0x7f080040;
        public static final int menu_settings=0x7f080061;
        public static final int hello_world=0x7f08005a;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f0b0005;
        public static final int AppTheme=0x7f0b0084;
    }
}
