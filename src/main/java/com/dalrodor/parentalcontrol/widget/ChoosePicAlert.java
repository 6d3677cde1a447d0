/*
 * Shows a dialog with two choices, gallery or camera, and reports the tap to the listener given at
 * construction. createCustomView inflates the layout and wires both options. Each click first
 * dismisses the dialog with its animation, then calls the matching listener method.
 */
package com.dalrodor.parentalcontrol.widget;

import android.content.Context;
import android.view.View;

import com.dalrodor.parentalcontrol.R;

public class ChoosePicAlert extends CustomAlert {

    private ChoosePicAlertListener mListener;

    public interface ChoosePicAlertListener {
        void onClickGallery();
        void onClickCamera();
    }

    public ChoosePicAlert(Context context, ChoosePicAlertListener listener) {
        super(context);
        mListener = listener;
    }

    @Override
    public View putAnyView() {
        // Hands the base class the gallery option view, which findViewById can only find once
        // createCustomView has set the layout.
        return findViewById(R.id.tv_choose_gallery);
    }

    @Override
    public void createCustomView() {
        setContentView(R.layout.alert_media_choose);

        findViewById(R.id.tv_choose_gallery).setOnClickListener(new View
                .OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissWithAnimation();
                mListener.onClickGallery();
            }
        });

        findViewById(R.id.tv_choose_camera).setOnClickListener(new View
                .OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissWithAnimation();
                mListener.onClickCamera();
            }
        });
    }
}
