/*
 * Checks the child's phone end to end against the test server. Each test first creates and links
 * users through the AppTestBase helpers, which leave the child's ids in preferences. It then
 * drives the child's screens, incoming pushes, lock screen and services, and checks what the app
 * shows, starts, logs or stores on the server. Server calls finish asynchronously, so results are
 * polled with await rather than read at once.
 */
package com.dalrodor.parentalcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import com.dalrodor.parentalcontrol.controller.activity.GeofenceRequestActivity;
import com.dalrodor.parentalcontrol.controller.activity.KidHomeScreen;
import com.dalrodor.parentalcontrol.controller.activity.LockActivity;
import com.dalrodor.parentalcontrol.controller.service.GeofenceTransitionIntentService;
import com.dalrodor.parentalcontrol.controller.service.LocationService;
import com.dalrodor.parentalcontrol.model.entity.LockInfo;
import com.dalrodor.parentalcontrol.model.operation.LockOperation;
import com.dalrodor.parentalcontrol.model.server.Url;
import com.dalrodor.parentalcontrol.utils.ApplicationSettings;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import stubs.server.ParentalControlServer.Push;

public class ChildPhoneTest extends AppTestBase {

    /**
     * Posts for the current child's geofences and returns the first one. Since post waits for its
     * own answer, calling this inside an await condition asks the server afresh on each pass.
     */
    private static JSONObject firstGeofence() {
        return post(Url.geofenceReportUrl(), "kid_object_id", kidId()).optJSONArray("response").optJSONObject(0);
    }

    @Test
    public void childHomeShowsItsIdAlertsTheParentAndStartsLocation() {
        // The parent signs up first and then the phone switches to the child, so from here on
        // preferences hold the child's ids and kidId() is the child's object id.
        int parentId = childWithParent("Tom");
        // Drops the activities started during sign-up, so the chooser check below reads only what
        // the home screen starts.
        shadowOf(app()).clearNextStartedActivities();
        KidHomeScreen home = open(KidHomeScreen.class);
        String userId = ApplicationSettings.getPref("pref_user_id", null);
        assertEquals(500, ((BitmapDrawable) ((ImageView) home.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap().getWidth());
        assertEquals(userId, text(home, R.id.tv_user_id));

        // Tapping the id opens a share chooser whose wrapped intent carries the id as EXTRA_TEXT.
        home.findViewById(R.id.tv_user_id).performClick();
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(userId, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        // The alert goes out once the dialog is confirmed and reaches the server asynchronously,
        // so the test waits for exactly one push to the parent.
        home.findViewById(R.id.tv_alert).performClick();
        confirmDialog();
        await(() -> server.pushesTo(parentId).size() == 1);
        assertEquals(new Push(parentId, kidId(), 1007, "Tom sent an alert to you"), server.pushesTo(parentId).get(0));

        home.findViewById(R.id.tv_geofence_request).performClick();
        assertEquals(GeofenceRequestActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // Answers request code 3 with fine location granted (a result of 0 is
        // PackageManager.PERMISSION_GRANTED), and the home screen reacts by starting
        // LocationService.
        home.onRequestPermissionsResult(3, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{0});
        assertEquals(LocationService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void pushRegistrationSendsThisInstallsTokenOnce() {
        childWithParent("Reg");
        // Sign-up alone leaves pref_push_install false. Opening the home screen sets it
        // asynchronously, hence the await.
        assertFalse(ApplicationSettings.getPref("pref_push_install", false));
        open(KidHomeScreen.class);
        await(() -> ApplicationSettings.getPref("pref_push_install", false));
    }

    @Test
    public void pushedActionsBuzzSoundShowAndLock() {
        int parentId = childWithParent("Kim");
        // Kept as a controller so the test can pause and resume the home screen further down.
        ActivityController<KidHomeScreen> homeScreen = Robolectric.buildActivity(KidHomeScreen.class).setup();
        KidHomeScreen home = homeScreen.get();

        // pushFromParent posts through the server and then hands the last recorded push to the
        // phone as a GCM broadcast. After action 1006 the vibrator must have run for 3000 ms.
        pushFromParent(parentId, 1006, "Buzz");
        Vibrator vibrator = (Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(3000, shadowOf(vibrator).getMilliseconds());

        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Every media source gets a 400 ms duration and no preparation delay. The create listener
        // collects each player's shadow, so the player made for action 1007 can be checked as
        // started.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(400, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        pushFromParent(parentId, 1007, "Sound Alert");
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        // Home is paused while another activity is set up and paused, then home resumes before
        // that activity is stopped and destroyed. This leaves home as the resumed screen, where
        // the next message is expected as a snack bar.
        homeScreen.pause();
        ActivityController<GeofenceRequestActivity> requests = Robolectric.buildActivity(GeofenceRequestActivity.class).setup().pause();
        homeScreen.resume();
        requests.stop().destroy();
        pushFromParent(parentId, 1003, "Dinner is ready");
        assertSnack(home, "Dinner is ready");
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification tray = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Dinner is ready", tray.extras.getString(Notification.EXTRA_TEXT));

        shadowOf(app()).clearNextStartedActivities();
        pushFromParent(parentId, 1004, "Homework time");
        // The lock started by action 1004 carries action_type 1010. That lock shows the wave gauge
        // and hides the unlock bar.
        Intent lockIntent = shadowOf(app()).getNextStartedActivity();
        assertEquals(1010, lockIntent.getIntExtra("action_type", 0));
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, lockIntent).setup().get();
        assertEquals("\" Homework time \"", text(lock, R.id.tv_lock_message));
        assertTrue(lock.findViewById(R.id.waveLoadingView).isShown());
        assertFalse(lock.findViewById(R.id.unlock).isShown());
        // Advancing the main looper clock by five minutes is enough for this lock to close itself.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertTrue(lock.isFinishing());

        // The lock is set directly rather than by push, so the check shows that action 1005 alone
        // clears it.
        LockInfo lockInfo = new LockInfo();
        lockInfo.setMessage("Locked");
        LockOperation.getInstance().lock(app(), lockInfo);
        pushFromParent(parentId, 1005, "");
        assertFalse(LockOperation.getInstance().isLocked());

        // With preferences cleared there is no stored user, yet a pushed message still lands in
        // the tray. receivePush bypasses the server and broadcasts straight to the app.
        switchPhone();
        receivePush(1003, "Signed out", parentId);
        assertEquals("Signed out", shadowOf(notifications).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void lockScreenWithoutTimerEndsOnlyBySlidingTheUnlockBar() {
        // With action_type 0 the lock has no timer: back does nothing, and only the unlock bar
        // ends the screen.
        Intent intent = new Intent(app(), LockActivity.class).putExtra("push_message", "Stop").putExtra("action_type", 0);
        LockActivity lock = Robolectric.buildActivity(LockActivity.class, intent).setup().get();
        idle();
        assertEquals("\" Stop \"", text(lock, R.id.tv_lock_message));
        lock.onBackPressed();
        assertFalse(lock.isFinishing());

        View bar = lock.findViewById(R.id.unlock);
        assertTrue(bar.isShown());
        // Dragging the thumb to half the bar's width is not enough. Dragging it to the last pixel,
        // width - 1, finishes the activity.
        slide(bar, bar.getWidth() / 2f);
        assertFalse(lock.isFinishing());
        slide(bar, bar.getWidth() - 1);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void geofenceRequestTurnedOnIsStoredEnabledWhenPlayServicesAccept() {
        int parentId = childWithParent("Gus");
        post(Url.saveGeofenceUrl(), "parent_object_id", parentId, "kid_object_id", kidId(), "latitude", 40.4,
                "longitude", -3.7, "geofence_name", "Home", "address", "2 Elm St");
        Settings.Secure.putInt(app().getContentResolver(), Settings.Secure.LOCATION_MODE, Settings.Secure.LOCATION_MODE_HIGH_ACCURACY);
        GeofenceRequestActivity requests = open(GeofenceRequestActivity.class);
        RecyclerView list = requests.findViewById(R.id.recycler_view_geofence_request);
        // The list fills from the server asynchronously, and its single row shows the geofence's
        // address.
        await(() -> list.getChildCount() == 1);
        assertEquals("2 Elm St", text(list.getChildAt(0), R.id.tv_message));

        ((Switch) list.getChildAt(0).findViewById(R.id.switch_geofence)).setChecked(true);
        assertEquals(app().getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());
        // onResult is driven by hand. GEOFENCE_NOT_AVAILABLE shows its message in a snack bar,
        // while status code 0 makes the screen store the geofence as enabled, which the server
        // reports as enable 1.
        requests.onResult(new Status(GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE));
        assertSnack(requests, "Geofence service is not available now");
        requests.onResult(new Status(0));
        await(() -> firstGeofence().optInt("enable") == 1);
    }

    @Test
    public void geofenceTransitionsStoreInAndOutTimesAndErrorsAreLogged() throws Exception {
        int parentId = childWithParent("Eve");
        post(Url.saveGeofenceUrl(), "parent_object_id", parentId, "kid_object_id", kidId(), "latitude", 1,
                "longitude", 2, "geofence_name", "Park", "address", "");
        // The request id is the stored geofence's id, matching the server record whose times are
        // checked below.
        Geofence geofence = new Geofence.Builder().setRequestId(String.valueOf(firstGeofence().optInt("id")))
                .setCircularRegion(1, 2, 100).setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER).build();
        // The geofence is written to a Parcel and marshalled to bytes, the form carried by the
        // geofence-list extra of the event intent.
        Parcel parcel = Parcel.obtain();
        ((Parcelable) geofence).writeToParcel(parcel, 0);
        ArrayList<byte[]> geofences = new ArrayList<>();
        geofences.add(parcel.marshall());

        // An enter event and then an exit event each go to a freshly created service. Afterwards
        // the record's in_time and out_time must both be non-empty.
        for (int transition : new int[]{Geofence.GEOFENCE_TRANSITION_ENTER, Geofence.GEOFENCE_TRANSITION_EXIT}) {
            Intent event = new Intent().putExtra("com.google.android.location.intent.extra.transition", transition)
                    .putExtra("com.google.android.location.intent.extra.geofence_list", geofences);
            Robolectric.buildIntentService(GeofenceTransitionIntentService.class, event).create().startCommand(0, 1);
        }
        await(() -> !firstGeofence().optString("in_time").isEmpty() && !firstGeofence().optString("out_time").isEmpty());

        // An intent holding only an error code makes the service log the matching message under
        // the GeofenceTransition tag.
        Intent error = new Intent().putExtra("gms_error_code", GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE);
        Robolectric.buildIntentService(GeofenceTransitionIntentService.class, error).create().startCommand(0, 1);
        await(() -> ShadowLog.getLogsForTag("GeofenceTransition").stream()
                .anyMatch(log -> log.msg.equals("Geofence service is not available now")));
    }

    @Test
    public void locationServiceSendsTheLastKnownLocation() {
        childWithParent("Loc");
        // The permission is granted and a last known network location is set before the service
        // starts, so the service has a location to send.
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        Location network = new Location(LocationManager.NETWORK_PROVIDER);
        network.setLatitude(41.5);
        network.setLongitude(2.25);
        shadowOf(locations).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
        Robolectric.buildIntentService(LocationService.class).create().startCommand(0, 1);
        await(() -> server.location(kidId()) != null);
        // server.location gives latitude then longitude. 41.5 and 2.25 are exact in binary
        // floating point, so a delta of 0 can hold.
        assertEquals(41.5, server.location(kidId())[0], 0);
        assertEquals(2.25, server.location(kidId())[1], 0);
    }
}
