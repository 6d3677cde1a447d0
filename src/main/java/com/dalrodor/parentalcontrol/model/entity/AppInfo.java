package com.dalrodor.parentalcontrol.model.entity;

/**
 * An app of the child's phone and whether the parent blocks it.
 */
public class AppInfo {
    private String appName;
    private String packageName;
    private boolean blocked;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }
}
