/*
 * Checks the parent's screens for one linked child. Each test links a child with linkedChild,
 * which leaves the parent signed in and the child's report set in the app. It seeds server data
 * through post, opens a screen, and checks its rows, dialogs, snack bars, pushes to the child and
 * what the server stores afterwards. MediaScanner answers the media store call made for the
 * camera's output file and keeps the path it was given.
 */
package com.dalrodor.parentalcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;

import com.dalrodor.parentalcontrol.controller.activity.AppListActivity;
import com.dalrodor.parentalcontrol.controller.activity.KidGeofenceActivity;
import com.dalrodor.parentalcontrol.controller.activity.KidProfileActivity;
import com.dalrodor.parentalcontrol.controller.activity.KidViewActivity;
import com.dalrodor.parentalcontrol.controller.activity.MessageCenterActivity;
import com.dalrodor.parentalcontrol.controller.activity.TrafficMonitorActivity;
import com.dalrodor.parentalcontrol.model.entity.ReportObj;
import com.dalrodor.parentalcontrol.model.server.Url;
import com.dalrodor.parentalcontrol.utils.ApplicationSettings;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

public class ParentScreensTest extends AppTestBase {

    /** The phone's media scanner, which Android asks for a content Uri of the camera's output file. */
    public static class MediaScanner extends ContentProvider {
        /**
         * Static so the test can read the path after the provider instance built by Robolectric
         * has been called.
         */
        static String scanned;
        @Override public boolean onCreate() { return true; }
        /**
         * Every call, whatever its method, records arg as the file path and returns one fixed
         * content Uri under EXTRA_STREAM.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            scanned = arg;
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
            return out;
        }
        /**
         * The other provider operations return null or 0; only call carries data.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void childViewOpensFeaturesAndSendsBuzzUnlessOffline() {
        // linkedChild returns the child's report as the parent's home screen loads it, and has
        // already stored it in the app for KidViewActivity to read.
        ReportObj kid = linkedChild("Lia");
        KidViewActivity view = open(KidViewActivity.class);
        assertEquals("Lia", text(view, R.id.tv_kid_name));
        RecyclerView grid = view.findViewById(R.id.feature_recycler_view);
        // The grid holds six feature tiles. tap picks a laid-out tile by index and sends it a down
        // and up touch at its centre.
        assertEquals(6, grid.getAdapter().getItemCount());

        tap(grid, 2);
        assertEquals(TrafficMonitorActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        tap(grid, 3);
        assertEquals(MessageCenterActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        // Tile 4 asks first. Once confirmed, one push with action 1006 reaches the child on the
        // server.
        tap(grid, 4);
        confirmDialog();
        await(() -> server.pushesTo(kid.getUserObjectId()).size() == 1);
        assertEquals(1006, server.pushesTo(kid.getUserObjectId()).get(0).action());

        // A null active network leaves the app with no connection, so tile 5's confirmed action
        // ends at the snack bar and the child's push count stays at 1.
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tap(grid, 5);
        confirmDialog();
        assertSnack(view, "Internet connection not found");
        assertEquals(1, server.pushesTo(kid.getUserObjectId()).size());
    }

    @Test
    public void removingTheChildAsksFirstFromTheHeaderAndNotFromTheMenu() {
        linkedChild("Rob");
        KidViewActivity view = open(KidViewActivity.class);
        // The header's remove icon only opens a dialog. Confirming it finishes the screen, after
        // which the app holds no child report and the server lists no children for the parent.
        view.findViewById(R.id.iv_kid_remove).performClick();
        assertFalse(view.isFinishing());
        confirmDialog();
        await(view::isFinishing);
        assertNull(app().getKidReportObj());
        assertEquals(0, post(Url.getReportUrl(), "user_object_id", ApplicationSettings.getPref("pref_id", -1))
                .optJSONArray("response").length());

        // A second parent with a new child checks the menu path, which finishes the screen with no
        // dialog confirmed.
        switchPhone();
        linkedChild("Sue");
        KidViewActivity other = open(KidViewActivity.class);
        shadowOf(other).clickMenuItem(R.id.action_kid_remove);
        await(other::isFinishing);
    }

    @Test
    public void manageAppsMarksBlockedAppsAndAppliesTheSelection() {
        ReportObj kid = linkedChild("Max");
        int kidId = kid.getUserObjectId();
        // Apps are posted as name:package pairs joined by commas, and com.chat is marked blocked.
        // reloadKid fetches the report again so the screen sees both.
        post(Url.appUpdateUrl(), "user_object_id", kidId, "apps", "Maps:com.maps,chat:com.chat,Browser:com.browser");
        post(Url.blockAppUpdateUrl(), "kid_object_id", kidId, "block_apps", "com.chat");
        reloadKid();

        AppListActivity apps = open(AppListActivity.class);
        RecyclerView grid = apps.findViewById(R.id.app_recycler_view);
        // The rows do not follow the posted order: Browser comes first, then chat, which is
        // already marked and counted in Selected(1).
        assertEquals("Browser", text(grid.getChildAt(0), R.id.tv_app_name));
        assertEquals("chat", text(grid.getChildAt(1), R.id.tv_app_name));
        assertTrue(grid.getChildAt(1).findViewById(R.id.iv_app_selected).isShown());
        assertEquals("Selected(1)", text(apps, R.id.tv_app_selected));

        // Tapping Browser selects it too, raising the count to 2. Applying after the confirm
        // dialog stores both packages and pushes action 1009 to the child.
        grid.getChildAt(0).performClick();
        assertEquals("Selected(2)", text(apps, R.id.tv_app_selected));
        apps.findViewById(R.id.btn_app_blocked).performClick();
        confirmDialog();
        assertSnack(apps, "Successfully updated");
        assertEquals("[\"com.browser\",\"com.chat\"]", post(Url.getBlockAppUrl(), "kid_object_id", kidId).optString("response"));
        await(() -> server.pushesTo(kidId).size() == 1);
        assertEquals(1009, server.pushesTo(kidId).get(0).action());
    }

    @Test
    public void unblockingEveryAppFromTheBlockedListAsksToUnlockAll() {
        ReportObj kid = linkedChild("Ida");
        post(Url.appUpdateUrl(), "user_object_id", kid.getUserObjectId(), "apps", "Chat:com.chat");
        post(Url.blockAppUpdateUrl(), "kid_object_id", kid.getUserObjectId(), "block_apps", "com.chat");
        reloadKid();
        AppListActivity apps = open(AppListActivity.class);

        // Tapping the count opens a dialog listing the blocked apps. idle lets its list lay out
        // before the first row's mark is tapped, which unmarks com.chat and drops the count to 0.
        apps.findViewById(R.id.tv_app_selected).performClick();
        Dialog blockList = ShadowDialog.getLatestDialog();
        idle();
        RecyclerView list = blockList.findViewById(R.id.app_block_recycler_view);
        list.getChildAt(0).findViewById(R.id.iv_block_app_selected).performClick();
        assertEquals("Selected(0)", text(apps, R.id.tv_app_selected));
        blockList.dismiss();

        // With nothing selected, the apply button asks to unlock every app, and confirming stores
        // an empty block list.
        apps.findViewById(R.id.btn_app_blocked).performClick();
        assertEquals("Are your sure to unlock all applications?", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv_alert_content));
        confirmDialog();
        assertSnack(apps, "Successfully updated");
        assertEquals("[]", post(Url.getBlockAppUrl(), "kid_object_id", kid.getUserObjectId()).optString("response"));
    }

    @Test
    public void geofencesAreAddedFromThePlacePickerListedAndRemoved() {
        ReportObj kid = linkedChild("Geo");
        // Registers an activity for the place-picker intent so the add button has something to
        // start.
        addActivity(new Intent(PlacePicker.ACTION_PICK_PLACE), "Place picker", "com.google.android.gms");
        KidGeofenceActivity geofences = open(KidGeofenceActivity.class);

        geofences.findViewById(R.id.fb_add_geofence).performClick();
        Intent pick = shadowOf(geofences).getNextStartedActivityForResult().intent;
        // The pick result carries address, latitude and longitude extras, and the screen answers
        // with a naming dialog showing the address.
        shadowOf(geofences).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("address", "1 Main St")
                .putExtra("latitude", 40.5).putExtra("longitude", -3.25));
        Dialog nameDialog = ShadowDialog.getLatestDialog();
        assertEquals("1 Main St", text(nameDialog.getWindow().getDecorView(), R.id.tv_alert_tracker_address));
        // Done with an empty name puts an error on the field and keeps the dialog open. With a
        // name, the geofence is saved and appears as one row.
        nameDialog.findViewById(R.id.tv_alert_tracker_done).performClick();
        EditText name = nameDialog.findViewById(R.id.et_alert_tracker_name);
        assertEquals("Tracker name can not be empty", name.getError().toString());
        name.setText("School");
        nameDialog.findViewById(R.id.tv_alert_tracker_done).performClick();
        RecyclerView list = geofences.findViewById(R.id.recycler_view_geofence);
        await(() -> list.getChildCount() == 1);
        assertEquals("School", text(list.getChildAt(0), R.id.tv_geofence_name));

        JSONArray saved = post(Url.geofenceReportUrl(), "kid_object_id", kid.getUserObjectId()).optJSONArray("response");
        int geofenceId = saved.optJSONObject(0).optInt("id");
        // Writes an in_time straight to the server. The reopened list shows it as a two-digit day,
        // short month, year and 12-hour time with AM or PM.
        post(Url.geofenceUpdateUrl(), "id", geofenceId, "in_time", "2020-02-03 08:15:00");
        KidGeofenceActivity reopened = open(KidGeofenceActivity.class);
        RecyclerView reopenedList = reopened.findViewById(R.id.recycler_view_geofence);
        await(() -> reopenedList.getChildCount() == 1);
        assertEquals("03 Feb 2020 08:15 AM", text(reopenedList.getChildAt(0), R.id.tv_in_time));

        reopenedList.getChildAt(0).findViewById(R.id.iv_delete_geofence).performClick();
        confirmDialog();
        // The row leaves the adapter as soon as the delete is confirmed, while the server deletion
        // is awaited separately.
        assertEquals(0, reopenedList.getAdapter().getItemCount());
        await(() -> post(Url.geofenceReportUrl(), "kid_object_id", kid.getUserObjectId()).optJSONArray("response").length() == 0);
    }

    @Test
    public void trafficDataShowsTheTotalAndEachAppOrTheFailure() {
        ReportObj kid = linkedChild("Net");
        // The screen lists a total row first, titled with global_time reformatted and showing
        // delta_receive, then one row per app. Chat's third field, 1.0 KB, shows as its sent
        // amount.
        post(Url.updateTrafficDataUrl(), "user_object_id", kid.getUserObjectId(), "delta_receive", "20.0 KB",
                "delta_sent", "4.0 KB", "traffic_apps", "Chat:12.0 KB:1.0 KB", "global_time", "2020-02-03 20:00:00");
        TrafficMonitorActivity traffic = open(TrafficMonitorActivity.class);
        RecyclerView rows = traffic.findViewById(R.id.recycler_view_traffic);
        await(() -> rows.getChildCount() == 2);
        assertEquals("03 Feb 2020 08:00 PM", text(rows.getChildAt(0), R.id.tv_traffic_title));
        assertEquals("20.0 KB", text(rows.getChildAt(0), R.id.tv_traffic_receive));
        assertEquals("Chat", text(rows.getChildAt(1), R.id.tv_traffic_title));
        assertEquals("1.0 KB", text(rows.getChildAt(1), R.id.tv_traffic_sent));

        // A report whose object id belongs to no signed-up user makes the screen show the server's
        // Unknown user error.
        app().setKidReportObj(new Gson().fromJson("{\"user_object_id\":99999}", ReportObj.class));
        assertSnack(open(TrafficMonitorActivity.class), "Unknown user");
    }

    @Test
    public void notificationsListTheChildsMessagesOrSayThereAreNone() {
        ReportObj kid = linkedChild("Zoe");
        // One message is posted as sent to the parent and one as sent to the child. The list shows
        // both with the Buzz one first, and a message dated now has a date text starting with
        // Today.
        post(Url.notifyToParentUrl(), "user_object_id", kid.getUserObjectId(), "action", 1007, "message", "Zoe sent an alert to you");
        post(Url.notifyMessageUrl(), "kid_object_id", kid.getUserObjectId(), "from_object_id", 1, "action", 1006, "message", "Buzz");
        MessageCenterActivity messages = open(MessageCenterActivity.class);
        RecyclerView list = messages.findViewById(R.id.recycler_view_message);
        await(() -> list.getChildCount() == 2);
        assertEquals("Buzz", text(list.getChildAt(0), R.id.tv_message));
        assertTrue(text(list.getChildAt(1), R.id.tv_message_date).startsWith("Today "));

        // A second parent's child with no messages makes the screen report Message not found.
        switchPhone();
        linkedChild("Quiet");
        assertSnack(open(MessageCenterActivity.class), "Message not found");
    }

    @Test
    public void profileShowsCountsAndKeepsAPictureFromTheGalleryOrTheCamera() throws Exception {
        ReportObj kid = linkedChild("Pia");
        // Two apps with one blocked and one message give the counts 2 and 1, plus a quoted line of
        // the message, two spaces and the report's updated date.
        post(Url.appUpdateUrl(), "user_object_id", kid.getUserObjectId(), "apps", "A:a.a,B:b.b");
        post(Url.blockAppUpdateUrl(), "kid_object_id", kid.getUserObjectId(), "block_apps", "b.b");
        post(Url.notifyToParentUrl(), "user_object_id", kid.getUserObjectId(), "action", 1003, "message", "hello");
        ReportObj report = reloadKid();
        KidProfileActivity profile = open(KidProfileActivity.class);
        assertEquals("Pia", text(profile, R.id.tv_profile_name));
        assertEquals("Total Apps : 2", text(profile, R.id.tv_apps));
        assertEquals("Blocked Apps : 1", text(profile, R.id.tv_block_apps));
        assertEquals("\"hello  " + report.getUpdatedDate() + "\"", text(profile, R.id.tv_profile_message));

        // A 4x4 PNG is written to a temp file. A cursor for the picked gallery Uri returns that
        // file's path in the DATA column, which is how the screen turns the Uri into a path.
        File photo = File.createTempFile("kid", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Uri picked = Uri.parse("content://com.example.gallery/images/7");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList(MediaStore.Images.Media.DATA));
        cursor.setResults(new Object[][]{{photo.getPath()}});
        shadowOf(app().getContentResolver()).setCursor(picked, cursor);
        profile.findViewById(R.id.tv_change_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_choose_gallery).performClick();
        Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // The picked file's path is stored in preferences with the child's object id as the key.
        assertEquals(photo.getPath(), ApplicationSettings.getPref("" + kid.getUserObjectId(), null));

        KidProfileActivity reopened = open(KidProfileActivity.class);
        // A reopened profile loads the stored file, and the test waits until the 4-pixel bitmap is
        // shown.
        await(() -> ((BitmapDrawable) ((ImageView) reopened.findViewById(R.id.iv_profile_pic)).getDrawable()).getBitmap().getWidth() == 4);

        // Registers MediaScanner under MediaStore's authority so the media store call made for the
        // camera file reaches it.
        Robolectric.buildContentProvider(MediaScanner.class).create(MediaStore.AUTHORITY);
        ActivityController<KidProfileActivity> camera = Robolectric.buildActivity(KidProfileActivity.class).setup();
        camera.get().findViewById(R.id.tv_change_pic).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_choose_camera).performClick();
        Intent capture = shadowOf(camera.get()).getNextStartedActivityForResult().intent;
        // scanned holds the path the app asked about for the capture, and the test writes a
        // 1200x1200 JPEG there as the camera would.
        String shot = MediaScanner.scanned;
        try (FileOutputStream out = new FileOutputStream(shot)) {
            Bitmap.createBitmap(1200, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The activity is recreated before the result arrives, and awaitBackgroundWork lets the
        // work started by recreation end first. The result carries no data intent, yet the stored
        // path still matches the capture file.
        camera.recreate();
        awaitBackgroundWork();
        shadowOf(camera.get()).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals(shot, ApplicationSettings.getPref("" + kid.getUserObjectId(), null));
        int shown = ((BitmapDrawable) ((ImageView) camera.get().findViewById(R.id.iv_profile_pic)).getDrawable()).getBitmap().getWidth();
        // The shown bitmap is wider than the 4-pixel gallery picture and narrower than the
        // 1200-pixel shot, so the camera file was loaded and scaled down.
        assertTrue(shown > 4 && shown < 1200);
    }
}
