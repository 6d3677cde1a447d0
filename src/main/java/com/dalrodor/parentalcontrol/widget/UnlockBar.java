package com.dalrodor.parentalcontrol.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Slide to unlock: releasing the thumb at the far end unlocks, anywhere else slides it back.
 */
public class UnlockBar extends SeekBar implements SeekBar.OnSeekBarChangeListener {

    public interface OnUnlockListener {
        void onUnlock();
    }

    private OnUnlockListener mListener;

    public UnlockBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(100);
        setOnSeekBarChangeListener(this);
    }

    public void setOnUnlockListener(OnUnlockListener listener) {
        mListener = listener;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (getProgress() >= 90 && mListener != null) {
            mListener.onUnlock();
        }
        setProgress(0);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }
}
