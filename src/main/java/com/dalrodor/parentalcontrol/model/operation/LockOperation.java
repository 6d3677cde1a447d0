package com.dalrodor.parentalcontrol.model.operation;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalrodor.parentalcontrol.R;
import com.dalrodor.parentalcontrol.controller.activity.AccessibilityActivity;
import com.dalrodor.parentalcontrol.model.entity.LockInfo;
import com.dalrodor.parentalcontrol.widget.UnlockBar;
import com.dalrodor.parentalcontrol.widget.WaveLoadingView;

import java.util.List;

/**
 * Draws a full-screen overlay window that locks the device until it is unlocked manually or by a
 * timer.
 */
public class LockOperation {

    private static volatile LockOperation instance = null;
    private WindowManager manager;
    private View viewLock;

    private TextView messageTextView;
    private UnlockBar unlock;
    private WaveLoadingView waveLoadingView;
    private TextView accessibilityBtn;

    /**
     * Timed lock (action 1010) ends after 60,000 ms, and the accessibility lock (action 1009)
     * after 300,000 ms.
     */
    private static final long UNLOCK_TIME = 1 * 60 * 1000; // 1 minute
    private static final long ACCESSIBILITY_UNLOCK_TIME = 5 * 60 * 1000; // 5 minute

    public static LockOperation getInstance() {
        if (instance == null) {
            instance = new LockOperation();
        }

        return instance;
    }

    public LockOperation() {
    }

    /**
     * TYPE_SYSTEM_ERROR places the overlay above other apps. Adding it needs the
     * system-alert-window permission.
     */
    private WindowManager.LayoutParams getSystemLayoutParam() {
        WindowManager.LayoutParams lockParams = new WindowManager.LayoutParams();
        lockParams.gravity = Gravity.CENTER;
        lockParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
        lockParams.width = WindowManager.LayoutParams.FILL_PARENT;
        lockParams.height = WindowManager.LayoutParams.FILL_PARENT;
        lockParams.alpha = 1.0f;
        lockParams.buttonBrightness = 1f;
        lockParams.windowAnimations = android.R.style.Animation_Dialog;
        return lockParams;
    }

    private WindowManager getWindowManager(Context context) {
        // Application context lets the overlay outlive whichever activity or service requested the
        // lock.
        return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    private View getViews(Context context) {
        viewLock = View.inflate(context.getApplicationContext(), R.layout.view_device_lock, null);
        initView(context);
        return viewLock;
    }

    /**
     * Both the accessibility button and the unlock bar end the lock. The button also opens
     * AccessibilityActivity after removing the overlay.
     */
    private void initView(final Context context) {
        messageTextView = viewLock.findViewById(R.id.tv_lock_message);

        unlock = viewLock.findViewById(R.id.unlock);
        waveLoadingView = viewLock.findViewById(R.id.waveLoadingView);
        accessibilityBtn = viewLock.findViewById(R.id.tv_enable_accessibility);
        accessibilityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is removed first so the accessibility screen is not hidden beneath
                // it.
                if (isLocked()) {
                    unLock(context);
                }

                Intent intent = new Intent(context, AccessibilityActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        unlock.setOnUnlockListener(new UnlockBar.OnUnlockListener() {
            @Override
            public void onUnlock() {
                if (isLocked()) {
                    unLock(context);
                }
            }
        });
    }

    /**
     * Ticks each second until time runs out, updating fill percentage and a mm : ss countdown.
     * Example for 60,000 ms with 30,000 ms left: 30 * 100 / 60 = 50%, text "00 : 30".
     */
    private void startWaveFilling(long millisecond) {
        final long origValue = millisecond / 1000;
        new CountDownTimer(millisecond, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int progressValue = (int) millisUntilFinished / 1000;
                progressValue = (int) (progressValue * 100 / origValue);
                waveLoadingView.setProgressValue(progressValue);

                long mins = millisUntilFinished / 1000 / 60;
                long secs = (millisUntilFinished / 1000) % 60;
                String text = String.format("%02d : %02d", mins, secs);
                waveLoadingView.setCenterTitle(text);
            }

            @Override
            public void onFinish() {

            }
        }.start();
    }

    /**
     * The locked state is kept only as viewLock being non-null. unLock clears it.
     */
    public boolean isLocked() {
        if (viewLock != null) {
            return true;
        }
        return false;
    }

    /**
     * Precondition for unLock: this call sets manager, which unLock uses to remove the view.
     */
    public void lock(final Context context, LockInfo lockInfo) {
        manager = getWindowManager(context);
        WindowManager.LayoutParams params = getSystemLayoutParam();
        // Views must be inflated before the message is set, because initView assigns
        // messageTextView.
        viewLock = getViews(context);

        String message = lockInfo.getMessage();
        if (!TextUtils.isEmpty(message)) {
            // Non-empty messages are shown wrapped in quotes; an empty message leaves the layout's
            // own text.
            message = String.format("\" %s \"", message);
            messageTextView.setText(message);
        }

        manager.addView(viewLock, params);
        handleLockActions(context, lockInfo.getLockAction());
    }

    /**
     * Lock actions other than 1010 and 1009 start no timer and keep the unlock bar visible, so
     * only a manual unlock ends them.
     */
    private void handleLockActions(final Context context, int lockAction) {
        switch (lockAction) {
            case 1010:
                unlock.setVisibility(View.GONE);
                waveLoadingView.setVisibility(View.VISIBLE);
                startWaveFilling(UNLOCK_TIME);
                // we add a handler to post the unlock
                Handler mainHandler = new Handler();
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The isLocked check stops a second removeView when the user already
                        // unlocked before the delay ran out.
                        if (isLocked()) {
                            unLock(context);
                        }
                    }
                }, UNLOCK_TIME);
                break;
            case 1009:
                accessibilityBtn.setVisibility(View.VISIBLE);
                unlock.setVisibility(View.GONE);

                mainHandler = new Handler();
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isLocked()) {
                            unLock(context);
                        }
                    }
                }, ACCESSIBILITY_UNLOCK_TIME);
                break;
        }
    }

    /**
     * Call only while locked, as every caller checks isLocked first. The user is sent to the home
     * app, falling back to this app's own package.
     */
    public void unLock(Context context) {
        try {
            String lastOpenLaunchApp = getCurrentLauncherPackageName(context);
            if (TextUtils.isEmpty(lastOpenLaunchApp)) {
                lastOpenLaunchApp = context.getPackageName(); // come back to our app
            }
            launchAnotherApp(context, lastOpenLaunchApp);
        } catch (Exception e) {
        } finally {
            // unlock
            manager.removeView(viewLock);
            viewLock = null;
            // The singleton is reset, so the next getInstance returns a fresh object with no
            // leftover views.
            instance = null;
        }
    }

    /**
     * Opens the first home activity that is not this app. This skips this app's own home activity
     * when it is registered as a launcher.
     */
    public void callLauncherApp(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            Intent i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            List<ResolveInfo> activities = packageManager.queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : activities) {
                String packageName = resolveInfo.activityInfo.packageName;
                if (!context.getPackageName().equals(packageName)) {
                    // at least we found the other app except of our, call intent to this app
                    i = new Intent().addCategory(Intent.CATEGORY_HOME)
                            .setAction(Intent.ACTION_MAIN)
                            .setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                    context.startActivity(i);
                    break;
                }
            }
        } catch (Exception ignored) {
        }
    }


    private void launchAnotherApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // A home app often has no launcher entry; its home activity is started instead.
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(packageName)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    private boolean isActivityRunning(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

        boolean isActivityFound = false;

        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (ctx.getPackageName().equalsIgnoreCase(task.baseActivity.getPackageName()))
                isActivityFound = true;
        }

        return isActivityFound;
    }

    /**
     * Returns the package of the activity that resolves the Home intent, which is the current
     * default launcher.
     */
    private String getCurrentLauncherPackageName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        String currentHomePackage = resolveInfo.activityInfo.packageName;
        return currentHomePackage;
    }
}
