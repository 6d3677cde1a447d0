package com.dalrodor.parentalcontrol.controller.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.dalrodor.parentalcontrol.R;
import com.dalrodor.parentalcontrol.controller.OperationManager;
import com.dalrodor.parentalcontrol.model.entity.LockInfo;
import com.dalrodor.parentalcontrol.model.listener.GCMTokenListener;
import com.dalrodor.parentalcontrol.model.operation.DataTrafficOperation;
import com.dalrodor.parentalcontrol.model.operation.LockOperation;
import com.dalrodor.parentalcontrol.model.task.GCMTokenFetcherTask;
import com.dalrodor.parentalcontrol.utils.ApplicationSettings;
import com.dalrodor.parentalcontrol.utils.TrafficRecord;
import com.dalrodor.parentalcontrol.utils.TrafficSnapshot;
import com.dalrodor.parentalcontrol.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's own traffic with the server outside the screens: push registration, the child's apps
 * and traffic reports, and the blocked apps list.
 */
public class ClientServerService {

    private static final String TAG = "ClientServerService";
    private static TrafficSnapshot previousSnapshot;

    /**
     * On a child's phone, first sends its apps and traffic; then sends this install's push token
     * and marks push as installed once the server has it.
     */
    public static void registerGCM(Context context) {
        final Context appContext = context.getApplicationContext();
        if (ApplicationSettings.getPref("pref_user_type", -1) != 1001) {
            sendAppsReport(appContext);
            sendTrafficReport(appContext);
        }
        new GCMTokenFetcherTask(appContext).getTokenInBackground(appContext.getPackageName(), "GCM", new GCMTokenListener() {
            @Override
            public void onGetSuccessfullyToken(String token) {
                if (!TextUtils.isEmpty(token)) {
                    OperationManager.getInstance().updatePushToken(token, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response.optInt("statusCode") == 1) {
                                onUpdateSuccessfullyOnServer();
                            }
                        }
                    });
                }
            }

            @Override
            public void onUpdateSuccessfullyOnServer() {
                ApplicationSettings.putPref("pref_push_install", true);
            }

            @Override
            public void onGCMError(String message) {
                Log.e(TAG, "Push registration failed: " + message);
            }
        });
    }

    /**
     * Stores this child's blocked packages in pref_block_apps. When some are blocked and the
     * accessibility service that locks them is off, locks with action 1009 to have it turned on.
     */
    public static void getBlockAppsList(Context context) {
        final Context appContext = context.getApplicationContext();
        OperationManager.getInstance().getBlockApps(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray blockApps = response.optJSONArray("response");
                if (response.optInt("statusCode") != 1 || blockApps == null) {
                    return;
                }
                List<String> blockAppList = new ArrayList<>();
                for (int i = 0; i < blockApps.length(); i++) {
                    blockAppList.add(blockApps.optString(i));
                }
                ApplicationSettings.putPref("pref_block_apps", Utils.ListToCommaValues(blockAppList, blockAppList.size()));
                LockOperation lockOperation = LockOperation.getInstance();
                if (blockAppList.size() > 0 && !AppLockAccessibilityService.isEnabled(appContext)
                        && !lockOperation.isLocked()) {
                    LockInfo lockInfo = new LockInfo();
                    lockInfo.setMessage(appContext.getString(R.string.accessibility_msg));
                    lockInfo.setLockAction(1009);
                    lockOperation.lock(appContext, lockInfo);
                }
            }
        });
    }

    /**
     * Sends the launchable apps as "label:package" entries, leaving this app out.
     */
    private static void sendAppsReport(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<String> apps = new ArrayList<>();
        for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(intent, 0)) {
            String packageName = resolveInfo.activityInfo.packageName;
            String entry = resolveInfo.loadLabel(packageManager) + ":" + packageName;
            if (!packageName.equals(context.getPackageName()) && !apps.contains(entry)) {
                apps.add(entry);
            }
        }
        OperationManager.getInstance().updateApps(Utils.ListToCommaValues(apps, apps.size()));
    }

    /**
     * Stores the device's and each app's traffic since the previous snapshot (since boot for the
     * first), in the prefs that DataTrafficOperation sends, and sends them.
     */
    private static void sendTrafficReport(Context context) {
        TrafficSnapshot snapshot = new TrafficSnapshot(context);
        TrafficSnapshot previous = previousSnapshot;
        previousSnapshot = snapshot;

        List<String> apps = new ArrayList<>();
        for (Integer uid : snapshot.apps.keySet()) {
            TrafficRecord record = snapshot.apps.get(uid);
            TrafficRecord before = previous != null ? previous.apps.get(uid) : null;
            long received = record.rx - (before != null ? before.rx : 0);
            long sent = record.tx - (before != null ? before.tx : 0);
            if (received > 0 || sent > 0) {
                apps.add(record.tag + ":" + toKiloBytes(received) + ":" + toKiloBytes(sent));
            }
        }
        long received = snapshot.device.rx - (previous != null ? previous.device.rx : 0);
        long sent = snapshot.device.tx - (previous != null ? previous.device.tx : 0);
        ApplicationSettings.putPref("traffic_receive", toKiloBytes(received));
        ApplicationSettings.putPref("traffic_sent", toKiloBytes(sent));
        ApplicationSettings.putPref("traffic_apps", Utils.ListToCommaValues(apps, apps.size()));
        ApplicationSettings.putPref("traffic_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        new DataTrafficOperation().updateTrafficOnServer(null, null);
    }

    private static String toKiloBytes(long bytes) {
        return String.format(Locale.US, "%.1f KB", Math.max(bytes, 0) / 1024f);
    }
}
