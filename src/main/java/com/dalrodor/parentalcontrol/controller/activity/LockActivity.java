/*
 * Shows a full-screen lock screen driven by the intent extras "push_message" and "action_type".
 * init copies them into a LockInfo; lock shows the message in quotes and then branches on the
 * action code. Code 1009 hides the unlock slider and offers a button that opens
 * AccessibilityActivity. Code 1010 hides the slider, runs a five-minute countdown on the wave view
 * and schedules unLock after the same delay. unLock starts the default home app's package and
 * finishes this activity, while the back key is ignored and system bars are hidden on each focus
 * change.
 */
package com.dalrodor.parentalcontrol.controller.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.dalrodor.parentalcontrol.R;
import com.dalrodor.parentalcontrol.model.entity.LockInfo;
import com.dalrodor.parentalcontrol.model.listener.OnHomePressedListener;
import com.dalrodor.parentalcontrol.model.operation.HomeWatcher;
import com.dalrodor.parentalcontrol.widget.UnlockBar;
import com.dalrodor.parentalcontrol.widget.WaveLoadingView;

import java.util.List;

public class LockActivity extends BaseActivity {

    private UnlockBar unlock;
    private TextView messageTextView, accessibilityBtn;
    private WaveLoadingView waveLoadingView;
    private WindowManager manager;
    /**
     * Runs the delayed unlock for code 1010 on the thread that created this activity.
     */
    private final Handler mHandler = new Handler();
    private CountDownTimer mCountDownTimer;

    /**
     * 60 × 1000 × 5 = 300000 ms, used for both the countdown display and the delayed unlock.
     */
    private static final long UNLOCK_TIME = (60 * 1000) * 5;
    private static final long ACCESSIBILITY_UNLOCK_TIME = (60 * 1000) * 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.view_device_lock);
        initView();
        init();
    }

    private void initView() {
        messageTextView = findViewById(R.id.tv_lock_message);
        unlock = findViewById(R.id.unlock);
        waveLoadingView = findViewById(R.id.waveLoadingView);
        accessibilityBtn = findViewById(R.id.tv_enable_accessibility);
        accessibilityBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LockActivity.this, AccessibilityActivity.class);
                // The new-task flag is added before starting the accessibility screen, and the
                // lock screen then closes itself.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            }
        });

        // Completing a swipe on the slider leads to unLock.
        unlock.setOnUnlockListener(new UnlockBar.OnUnlockListener() {
            @Override
            public void onUnlock() {
                if (isLocked()) {
                    unLock();
                }
            }
        });
    }

    private void init() {
        // Without extras nothing is locked: no message is set and no action branch runs.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String message = bundle.getString("push_message");
            // Bundle.getInt returns 0 when "action_type" is absent, and 0 matches no case in
            // handleLockActions.
            int lockAction = bundle.getInt("action_type");
            LockInfo lockInfo = new LockInfo();
            lockInfo.setLockAction(lockAction);
            lockInfo.setMessage(message);
            lock(lockInfo);
        }
    }

    /**
     * Ticks once a second and turns the remaining time into a percentage of the starting seconds.
     * For 300000 ms, origValue is 300; with 150000 ms left, value is 150, giving 50% and the title
     * "02 : 30".
     */
    private void startWaveFilling(long millisecond) {
        final long origValue = millisecond / 1000;
        mCountDownTimer = new CountDownTimer(millisecond, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                int value = (int) millisUntilFinished / 1000;
                int percentageValue = (int) (value * 100 / origValue);
                waveLoadingView.setProgressValue(percentageValue);
                // For 150000 ms: 150000 / 60000 = 2 minutes and (150000 / 1000) % 60 = 30 seconds.
                long min = millisUntilFinished / (1000 * 60);
                long sec = (millisUntilFinished / 1000) % 60;

                String unlockTime = String.format("%02d : %02d", min, sec);
                waveLoadingView.setCenterTitle(unlockTime);
            }

            @Override
            public void onFinish() {

            }
        };
        mCountDownTimer.start();
    }

    public boolean isLocked() {
        return true;
    }

    public void lock(LockInfo lockInfo) {
        String message = lockInfo.getMessage();
        if (!TextUtils.isEmpty(message)) {
            // Wraps the text in quotes with inner spaces, so hello becomes " hello ". An empty or
            // null message leaves the layout's text.
            message = String.format("\" %s \"", message);
            messageTextView.setText(message);
        }

        handleLockActions(lockInfo.getLockAction());
    }

    private void handleLockActions(int action) {
        switch (action) {
            // Hides the slider so the screen can be left only through the accessibility button.
            case 1009:
                accessibilityBtn.setVisibility(View.VISIBLE);
                unlock.setVisibility(View.GONE);
                break;

            // The countdown and the delayed unlock use the same UNLOCK_TIME, so the display runs
            // out as the unlock fires. Codes other than 1009 and 1010 change nothing, and the
            // slider stays visible.
            case 1010:
                unlock.setVisibility(View.GONE);
                waveLoadingView.setVisibility(View.VISIBLE);
                startWaveFilling(UNLOCK_TIME);

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isLocked()) {
                            unLock();
                        }
                    }
                }, UNLOCK_TIME);
                break;
        }
    }

    public void unLock() {
        try {
            // Falls back to this app's own package when no home package name is found.
            String launcherPackageName = getCurrentLauncherPackageName(this);
            if (TextUtils.isEmpty(launcherPackageName)) {
                launcherPackageName = getPackageName();
            }
            launchAnotherApp(launcherPackageName);
        } catch (Exception ignored) {
            //do nothing
        }finally {
            // Runs whether or not starting the other app threw, so the lock screen always closes
            // once unLock is called.
            finish();
        }
    }

    public void callLauncherApp(Context context) {
        try {
            final PackageManager packageManager = context.getPackageManager();
            final Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
            final List<ResolveInfo> applications = packageManager.queryIntentActivities(intent,
                    PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo info : applications) {
                final String packageName = info.activityInfo.packageName;
                if (context.getPackageName().equals(packageName)) {
                    continue;
                }
                final Intent launchIntent = new Intent().addCategory(Intent.CATEGORY_HOME)
                        .setAction(Intent.ACTION_MAIN).setClassName(info.activityInfo.packageName, info.activityInfo.name);
                context.startActivity(launchIntent);
                return;
            }
        } catch (Exception ignored) {

        }

    }

    private void launchAnotherApp(String packageName) {
        Intent launchIntent = getPackageManager().getLaunchIntentForPackage(packageName);
        // A home app often has no launcher entry; its home activity is started instead.
        if (launchIntent == null) {
            launchIntent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).setPackage(packageName);
        }
        startActivity(launchIntent);
    }

    private boolean isActivityRunning(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(Integer.MAX_VALUE);

        for (ActivityManager.RunningTaskInfo task : tasks) {
            if (ctx.getPackageName().equalsIgnoreCase(task.baseActivity.getPackageName()))
                return true;
        }

        return false;
    }

    private String getCurrentLauncherPackageName(Context context) {
        // resolve the default home screen app
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo info = context.getPackageManager().resolveActivity(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        // The package of whatever activity answers the HOME intent with MATCH_DEFAULT_ONLY.
        String currentHomePackage = info.activityInfo.packageName;
        return currentHomePackage;
    }

    /**
     * The countdown and the timed unlock belong to this instance and end with it.
     */
    @Override
    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Not calling super keeps the back key from closing the lock screen.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // The flags are set again on every focus change, because the system can clear hidden-bar
        // flags while the window is not focused. Sticky immersive mode lets the bars reappear
        // briefly on a swipe and hide again.
        super.onWindowFocusChanged(hasFocus);

        getWindow().getDecorView()
                .setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                // Set the content to appear under the system bars so that the
                                // content doesn't resize when the system bars hide and show.
                                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                                // Hide the nav bar and status bar
                                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    private void startHomeWatcher(final LockInfo lockInfo) {
        HomeWatcher homeWatcher = new HomeWatcher(this);
        homeWatcher.setOnHomePressedListener(new OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                reLaunchActivity(lockInfo);
            }

            @Override
            public void onHomeLongPressed() {
                reLaunchActivity(lockInfo);
            }
        });
        homeWatcher.startWatch();
    }

    private void reLaunchActivity(LockInfo lockInfo) {
        if (lockInfo != null) {
            Intent intent = new Intent(this, LockActivity.class);
            intent.putExtra("push_message", lockInfo.getMessage());
            intent.putExtra("action_type", lockInfo.getLockAction());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
