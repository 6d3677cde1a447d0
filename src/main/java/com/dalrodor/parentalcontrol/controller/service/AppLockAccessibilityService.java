package com.dalrodor.parentalcontrol.controller.service;

import android.accessibilityservice.AccessibilityService;
import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.view.accessibility.AccessibilityEvent;

import com.dalrodor.parentalcontrol.R;
import com.dalrodor.parentalcontrol.model.entity.LockInfo;
import com.dalrodor.parentalcontrol.model.operation.LockOperation;
import com.dalrodor.parentalcontrol.utils.ApplicationSettings;
import com.dalrodor.parentalcontrol.utils.Utils;

/**
 * Locks the phone when an app of the stored blocked list (pref_block_apps) comes to the front.
 */
public class AppLockAccessibilityService extends AccessibilityService {

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED || event.getPackageName() == null) {
            return;
        }
        String packageName = event.getPackageName().toString();
        String blockApps = ApplicationSettings.getPref("pref_block_apps", "");
        LockOperation lockOperation = LockOperation.getInstance();
        if (Utils.CommaStringToList(blockApps, ",").contains(packageName) && !lockOperation.isLocked()) {
            LockInfo lockInfo = new LockInfo();
            lockInfo.setMessage(getString(R.string.app_blocked_msg, packageName));
            lockOperation.lock(this, lockInfo);
        }
    }

    @Override
    public void onInterrupt() {
    }

    public static boolean isEnabled(Context context) {
        String enabledServices = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        String service = new ComponentName(context, AppLockAccessibilityService.class).flattenToString();
        return enabledServices != null && enabledServices.contains(service);
    }
}
