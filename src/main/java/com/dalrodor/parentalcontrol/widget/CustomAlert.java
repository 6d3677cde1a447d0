package com.dalrodor.parentalcontrol.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.ScaleAnimation;

import com.dalrodor.parentalcontrol.R;

/**
 * Dialog whose subclass builds its own view in createCustomView; the view that putAnyView returns
 * scales in when the dialog shows.
 */
public abstract class CustomAlert extends Dialog {

    public CustomAlert(Context context) {
        super(context, R.style.Theme_Dialog);
    }

    public abstract View putAnyView();

    public abstract void createCustomView();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createCustomView();
    }

    @Override
    protected void onStart() {
        super.onStart();
        View view = putAnyView();
        if (view != null) {
            ScaleAnimation animation = new ScaleAnimation(0.8f, 1f, 0.8f, 1f);
            animation.setDuration(300);
            view.startAnimation(animation);
        }
    }

    public void dismissWithAnimation() {
        getWindow().setWindowAnimations(android.R.style.Animation_Dialog);
        dismiss();
    }
}
