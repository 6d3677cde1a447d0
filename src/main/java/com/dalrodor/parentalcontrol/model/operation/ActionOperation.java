package com.dalrodor.parentalcontrol.model.operation;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.dalrodor.parentalcontrol.ParentalControlApp;
import com.dalrodor.parentalcontrol.R;
import com.dalrodor.parentalcontrol.controller.activity.KidHomeScreen;
import com.dalrodor.parentalcontrol.controller.activity.LockActivity;
import com.dalrodor.parentalcontrol.controller.activity.ParentHomeScreen;
import com.dalrodor.parentalcontrol.controller.service.ClientServerService;
import com.dalrodor.parentalcontrol.model.listener.PushNotificationListener;
import com.dalrodor.parentalcontrol.utils.ApplicationSettings;

/**
 * Dispatches push actions by numeric code and surfaces any message text to the UI and the system
 * tray.
 */
public class ActionOperation {

    private static ActionOperation instance;

    public static ActionOperation getInstance() {
        if (instance == null) {
            instance = new ActionOperation();
        }
        return instance;
    }

    public ActionOperation() {

    }

    /**
     * Unknown action codes run no action, but a non-empty message is still shown. fromObjectId is
     * not read here.
     */
    public void handlePushAction(Context context, int action, String message, int fromObjectId) {
        switch (action) {
            case 1004:
                lockPhone(context, message);
                // Locking starts LockActivity, which receives the text and an action_type extra.
                break;
            case 1005:
                unlockPhone(context);
                break;
            case 1006:
                buzz(context);
                break;
            case 1007:
                alertSound(context);
                break;
            // Code 1009 here is a push action, separate from the 1009 lock action handled in
            // LockOperation.
            case 1009:
                // The blocked apps data changed: reload the block apps list
                ClientServerService.getBlockAppsList(context);
                break;
        }

        // Any non-empty message is shown for every action code, including unknown ones.
        if (!TextUtils.isEmpty(message)) {
            handleMessage(context, message, action);
        }
    }

    /**
     * The in-app listener is optional: with no app instance or no listener, only the tray
     * notification is posted.
     */
    private void handleMessage(Context context, String message, int actionType) {
        ParentalControlApp parentalControlApp = ParentalControlApp.getAppInstance();
        if (parentalControlApp != null) {
            PushNotificationListener listener = parentalControlApp.getPushNotificationListener();
            if (listener != null) {
                listener.onReceivePushMessage(actionType, message);
            }
        }

        // send notification to system tray
        if (!TextUtils.isEmpty(message)) {
            sendNotification(context, message, actionType);
        }
    }

    /**
     * The player releases itself when playback completes, so nothing else keeps a reference to it.
     */
    private void alertSound(Context context) {
        int resId = R.raw.alert;
        MediaPlayer mediaPlayer = MediaPlayer.create(context, resId);
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mp != null) {
                    mp.release();
                }
            }
        });
        mediaPlayer.start();
    }

    private void lockPhone(Context context, String message) {
        Intent intent = new Intent(context, LockActivity.class);
        intent.putExtra("push_message", message);
        // 1010 is the value LockOperation.handleLockActions treats as the timed lock that releases
        // itself after UNLOCK_TIME.
        intent.putExtra("action_type", 1010);
        // NEW_TASK is needed because the context may not be an Activity, for example a service or
        // receiver.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void buzz(Context context) {
        // get instance of Vibrator from current Context
        Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // Vibrate for 3 seconds
        v.vibrate(3000);
    }

    private void unlockPhone(Context context) {
        LockOperation lockOperation = LockOperation.getInstance();
        if (lockOperation.isLocked()) {
            lockOperation.unLock(context);
        }
    }

    /**
     * Tapping the notification opens the parent or kid home screen with the same message and
     * action extras, once a user is stored.
     */
    private void sendNotification(Context context, String msg, int actionType) {
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        int objectId = ApplicationSettings.getPref("pref_id", -1);
        // The home screen is only added to the back stack when a user id is stored, so a value
        // above zero is required.
        if (objectId > 0) {
            int type = ApplicationSettings.getPref("pref_user_type", -1);
            Intent backIntent = null;
            // 1001 marks a parent account; any other stored type, including the default -1, opens
            // the kid screen.
            if (type == 1001) {
                backIntent = new Intent(context, ParentHomeScreen.class);
            } else {
                // user is kid
                backIntent = new Intent(context, KidHomeScreen.class);
            }

            backIntent.putExtra("push_message", msg);
            backIntent.putExtra("action_type", actionType);

            // Adds the back stack
            stackBuilder.addNextIntent(backIntent);
        }

        // Gets a PendingIntent containing the entire back stack; with no stored user the
        // notification opens nothing
        PendingIntent resultPendingIntent = stackBuilder.getIntentCount() == 0 ? null :
                stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.ic_launcher))
                .setColor(Color.RED)
                .setContentText(msg)
                .setContentTitle("ParentalControl App")
                .setContentIntent(resultPendingIntent);
        mBuilder.setAutoCancel(true);

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id 0 means each new notification replaces the previous one instead of stacking.
        mNotificationManager.notify(0, mBuilder.build());
    }
}
