package com.dalrodor.parentalcontrol.model.listener;

/**
 * Callbacks for a short or a long press of the Home key.
 */
public interface OnHomePressedListener {
    void onHomePressed();
    void onHomeLongPressed();
}
