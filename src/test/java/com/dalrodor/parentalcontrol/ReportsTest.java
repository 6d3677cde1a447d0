/*
 * Robolectric tests of what a child's phone reports to the server and how it enforces blocked
 * apps, using inherited helpers for sign-up, server posts and waiting. One test checks that
 * launchable apps reach the parent's report, one that traffic is stored and sent as differences
 * between two snapshots, and one that follows a block through the lock overlay, the accessibility
 * prompt, the accessibility service and the slide-to-unlock bar. Results are read back by posting
 * to the Url endpoints, so each check sees what the server holds.
 */
package com.dalrodor.parentalcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.dalrodor.parentalcontrol.controller.activity.AccessibilityActivity;
import com.dalrodor.parentalcontrol.controller.activity.KidHomeScreen;
import com.dalrodor.parentalcontrol.controller.service.AppLockAccessibilityService;
import com.dalrodor.parentalcontrol.controller.service.ClientServerService;
import com.dalrodor.parentalcontrol.model.operation.LockOperation;
import com.dalrodor.parentalcontrol.model.server.Url;
import com.dalrodor.parentalcontrol.utils.ApplicationSettings;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTrafficStats;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class ReportsTest extends AppTestBase {

    /** The lock overlay that LockOperation added to the window manager. */
    private static View lockView() {
        // The overlay is taken as the most recently added window view; the tv_lock_message check
        // fails the test if another window came last, and with no added views get(-1) throws.
        ShadowWindowManagerImpl windowManager = Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE));
        List<View> views = windowManager.getViews();
        View last = views.get(views.size() - 1);
        assertTrue(last.findViewById(R.id.tv_lock_message) != null);
        return last;
    }

    @Test
    public void childsLaunchableAppsReachTheParentsReport() {
        // One launcher entry, label Chat in package com.chat; the report must list exactly that
        // entry as label:package, so any other app in the list fails the match.
        addActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER), "Chat", "com.chat");
        int parentId = childWithParent("Apps");
        open(KidHomeScreen.class);
        await(() -> post(Url.getReportUrl(), "user_object_id", parentId).optJSONArray("response")
                .optJSONObject(0).optJSONArray("apps").toString().equals("[\"Chat:com.chat\"]"));
    }

    @Test
    public void trafficSinceThePreviousSnapshotIsStoredAndSent() {
        int kidId = signUp("Data", false);
        ShadowTrafficStats.setTotalRxBytes(10240);
        ShadowTrafficStats.setTotalTxBytes(2048);
        open(KidHomeScreen.class);
        await(() -> post(Url.getTrafficDetail(), "user_object_id", kidId).optJSONArray("response").length() == 1);

        // Totals grow by 20480 and 1024 bytes, so the expected 20.0 KB and 1.0 KB are differences
        // since the first snapshot, not the new totals, which would read 30.0 KB and 3.0 KB.
        ShadowTrafficStats.setTotalRxBytes(10240 + 20480);
        ShadowTrafficStats.setTotalTxBytes(2048 + 1024);
        // The preferences are read right after this call returns, so it must have taken and stored
        // the second snapshot on its way.
        ClientServerService.registerGCM(app());
        assertEquals("20.0 KB", ApplicationSettings.getPref("traffic_receive", null));
        assertEquals("1.0 KB", ApplicationSettings.getPref("traffic_sent", null));
        assertTrue(ApplicationSettings.getPref("traffic_date", "").matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        await(() -> {
            JSONObject traffic = post(Url.getTrafficDetail(), "user_object_id", kidId).optJSONArray("response").optJSONObject(0);
            return traffic.optString("delta_receive").equals("20.0 KB") && traffic.optString("delta_sent").equals("1.0 KB");
        });
    }

    @Test
    public void blockedAppsAskForTheAccessibilityServiceThenAreLockedByIt() {
        int parentId = childWithParent("Blk");
        // The block list is set on the server first; push action 1009 from the parent then has the
        // child store it under pref_block_apps and lock the screen.
        post(Url.blockAppUpdateUrl(), "kid_object_id", kidId(), "block_apps", "com.chat");
        pushFromParent(parentId, 1009, "");
        await(() -> LockOperation.getInstance().isLocked());
        assertEquals("com.chat", ApplicationSettings.getPref("pref_block_apps", null));
        // With the accessibility service off, the overlay offers to enable it; the click must lift
        // the lock and start AccessibilityActivity, which opens the system accessibility settings.
        View accessibilityButton = lockView().findViewById(R.id.tv_enable_accessibility);
        assertTrue(accessibilityButton.isShown());
        accessibilityButton.performClick();
        assertFalse(LockOperation.getInstance().isLocked());
        Intent accessibility = shadowOf(app()).getNextStartedActivity();
        assertEquals(AccessibilityActivity.class.getName(), accessibility.getComponent().getClassName());
        AccessibilityActivity settings = Robolectric.buildActivity(AccessibilityActivity.class, accessibility).setup().get();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());

        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app(), AppLockAccessibilityService.class).flattenToString());
        AppLockAccessibilityService service = Robolectric.setupService(AppLockAccessibilityService.class);
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName("com.other");
        // A window change to an unblocked package keeps the phone unlocked; the same event reused
        // with com.chat must lock it.
        service.onAccessibilityEvent(event);
        assertFalse(LockOperation.getInstance().isLocked());
        event.setPackageName("com.chat");
        service.onAccessibilityEvent(event);
        assertTrue(LockOperation.getInstance().isLocked());

        View lock = lockView();
        assertEquals("\" com.chat is blocked by your parent \"", text(lock, R.id.tv_lock_message));
        // Home and launcher entries both in com.launcher, so the activity started after unlocking
        // can be checked to come from the home package.
        addActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), "Home", "com.launcher");
        addActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.launcher"),
                "Home", "com.launcher");
        // Laid out at 480 by 800 so the unlock bar has a real width; unlaid, getWidth() is 0 and
        // the slide target would be -1.
        lock.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lock.layout(0, 0, 480, 800);
        View bar = lock.findViewById(R.id.unlock);
        // Sliding to the far end of the bar must unlock and send the user home.
        slide(bar, bar.getWidth() - 1);
        assertFalse(LockOperation.getInstance().isLocked());
        assertEquals("com.launcher", shadowOf(app()).getNextStartedActivity().getComponent().getPackageName());
    }
}
