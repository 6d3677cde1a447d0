package com.dalrodor.parentalcontrol.model.listener;

/**
 * Callbacks for the GCM token flow: token received, server update finished, or an error message.
 */
public interface GCMTokenListener {
    void onGetSuccessfullyToken(String token);
    void onUpdateSuccessfullyOnServer();
    void onGCMError(String message);
}
