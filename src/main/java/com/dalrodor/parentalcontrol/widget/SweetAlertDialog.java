package com.dalrodor.parentalcontrol.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dalrodor.parentalcontrol.R;

/**
 * Alert with a title, a text and a confirm button, and a cancel button once it has a text. Type 3
 * (warning) shows its title in the failure colour, type 0 is a normal alert. A button with no
 * listener dismisses the alert.
 */
public class SweetAlertDialog extends Dialog implements View.OnClickListener {

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    private int mAlertType;
    private String mTitleText;
    private String mContentText;
    private String mConfirmText;
    private String mCancelText;
    private boolean mShowCancel;
    private OnSweetClickListener mConfirmClickListener;
    private OnSweetClickListener mCancelClickListener;

    public SweetAlertDialog(Context context, int alertType) {
        super(context, R.style.Theme_Dialog);
        mAlertType = alertType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_sweet);
        TextView titleView = findViewById(R.id.tv_alert_title);
        titleView.setText(mTitleText);
        if (mAlertType == 3) {
            titleView.setTextColor(getContext().getResources().getColor(R.color.failure_color));
        } else {
            titleView.setTextColor(Color.BLACK);
        }
        ((TextView) findViewById(R.id.tv_alert_content)).setText(mContentText);
        Button confirmButton = findViewById(R.id.btn_alert_confirm);
        if (mConfirmText != null) {
            confirmButton.setText(mConfirmText);
        }
        confirmButton.setOnClickListener(this);
        Button cancelButton = findViewById(R.id.btn_alert_cancel);
        if (mCancelText != null) {
            cancelButton.setText(mCancelText);
        }
        cancelButton.setVisibility(mShowCancel ? View.VISIBLE : View.GONE);
        cancelButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        OnSweetClickListener listener = v.getId() == R.id.btn_alert_confirm ? mConfirmClickListener : mCancelClickListener;
        if (listener != null) {
            listener.onClick(this);
        } else {
            dismissWithAnimation();
        }
    }

    public SweetAlertDialog setTitleText(String text) {
        mTitleText = text;
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        mContentText = text;
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        mConfirmText = text;
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        mCancelText = text;
        mShowCancel = true;
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean isShow) {
        mShowCancel = isShow;
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        mConfirmClickListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        mCancelClickListener = listener;
        return this;
    }

    /**
     * Closes with the platform's dialog exit animation.
     */
    public void dismissWithAnimation() {
        getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
        dismiss();
    }
}
