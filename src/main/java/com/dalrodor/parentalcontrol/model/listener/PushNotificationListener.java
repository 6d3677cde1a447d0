package com.dalrodor.parentalcontrol.model.listener;

/**
 * Receives a push message's text together with its action code, forwarded by
 * ActionOperation.handleMessage.
 */
public interface PushNotificationListener {
    void onReceivePushMessage(int action, String message);
}
