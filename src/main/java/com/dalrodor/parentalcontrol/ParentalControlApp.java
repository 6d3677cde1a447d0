package com.dalrodor.parentalcontrol;

import android.app.Application;

import com.dalrodor.parentalcontrol.model.entity.ReportObj;
import com.dalrodor.parentalcontrol.model.listener.PushNotificationListener;

/**
 * Application object: holds the screen that listens for push messages and the child the parent
 * opened.
 */
public class ParentalControlApp extends Application {

    private static ParentalControlApp appInstance;
    private PushNotificationListener mPushNotificationListener;
    private ReportObj mKidReportObj;

    @Override
    public void onCreate() {
        super.onCreate();
        appInstance = this;
    }

    public static ParentalControlApp getAppInstance() {
        return appInstance;
    }

    public PushNotificationListener getPushNotificationListener() {
        return mPushNotificationListener;
    }

    public void setPushNotificationListener(PushNotificationListener listener) {
        mPushNotificationListener = listener;
    }

    public ReportObj getKidReportObj() {
        return mKidReportObj;
    }

    public void setKidReportObj(ReportObj kidReportObj) {
        mKidReportObj = kidReportObj;
    }
}
