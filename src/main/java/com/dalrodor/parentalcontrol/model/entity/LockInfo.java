package com.dalrodor.parentalcontrol.model.entity;

/**
 * What a lock shows and which lock action (1009, 1010 or other) it runs.
 */
public class LockInfo {
    private String message;
    private int lockAction;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getLockAction() {
        return lockAction;
    }

    public void setLockAction(int lockAction) {
        this.lockAction = lockAction;
    }
}
