/*
 * Tests of the first screens: the launcher activity's sign-up form and its empty-name check, a
 * child and then a parent signing up with switchPhone() between them, the parent linking the child
 * by typed id or by a scanned QR code, and a stored user skipping sign-up for the home screen of
 * its type. Ids and names are read back from ApplicationSettings and the parent's kid list.
 */
package com.dalrodor.parentalcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.dalrodor.parentalcontrol.controller.activity.KidHomeScreen;
import com.dalrodor.parentalcontrol.controller.activity.ParentHomeScreen;
import com.dalrodor.parentalcontrol.controller.activity.RegisterActivity;
import com.dalrodor.parentalcontrol.utils.ApplicationSettings;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    @SuppressWarnings("unchecked")
    public void launcherOpensSignUpAndRefusesAnEmptyName() throws Exception {
        // The activity under test is whatever the manifest names as launcher, found through the
        // package manager rather than by class.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        Class<Activity> launcher = (Class<Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        EditText name = activity.findViewById(R.id.et_user_name);
        assertTrue(name.isShown());
        // Registering with an empty name must set the field's error, keep bar_register hidden and
        // leave the activity open.
        activity.findViewById(R.id.btn_register).performClick();
        assertEquals("Name can not be empty", name.getError().toString());
        assertFalse(activity.findViewById(R.id.bar_register).isShown());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void childAndParentSignUpAndTheParentAddsTheChildById() {
        // A child sign-up (second argument false) stores user type 1002, and the kid screen must
        // show the stored pref_user_id.
        int kidId = signUp("Tom", false);
        assertTrue(kidId > 0);
        assertEquals(1002, ApplicationSettings.getPref("pref_user_type", -1));
        String kidUserId = ApplicationSettings.getPref("pref_user_id", null);
        assertEquals(kidUserId, text(next(KidHomeScreen.class), R.id.tv_user_id));

        switchPhone();
        signUp("Mom", true);
        assertEquals("Mom", ApplicationSettings.getPref("pref_user_name", null));
        ParentHomeScreen home = next(ParentHomeScreen.class);
        RecyclerView kids = home.findViewById(R.id.recycler_view_kids);

        ((EditText) home.findViewById(R.id.et_kid_id)).setText("NOSUCHID");
        // An unknown id must be answered with a snackbar carrying the server's refusal.
        home.findViewById(R.id.btn_add_kid).performClick();
        assertSnack(home, "No child found with id NOSUCHID");

        ((EditText) home.findViewById(R.id.et_kid_id)).setText(kidUserId);
        // With the child's real id the list grows to one row showing the child's name.
        home.findViewById(R.id.btn_add_kid).performClick();
        await(() -> kids.getChildCount() == 1);
        assertEquals("Tom", text(kids.getChildAt(0), R.id.tv_nick_name));
    }

    @Test
    public void parentAddsAChildFromAScannedQrCode() {
        signUp("Ann", false);
        String kidUserId = ApplicationSettings.getPref("pref_user_id", null);
        switchPhone();
        signUp("Dad", true);
        ParentHomeScreen home = next(ParentHomeScreen.class);

        // The scan button must start the zxing SCAN intent for a result; returning SCAN_RESULT
        // with RESULT_OK must link the child just as a typed id does.
        home.findViewById(R.id.btn_scan_kid).performClick();
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", kidUserId));
        RecyclerView kids = home.findViewById(R.id.recycler_view_kids);
        await(() -> kids.getChildCount() == 1);
        assertEquals("Ann", text(kids.getChildAt(0), R.id.tv_nick_name));
    }

    @Test
    public void aStoredUserGoesStraightToItsHomeScreen() {
        // With a stored pref_id and type 1001, RegisterActivity must finish at once and start
        // ParentHomeScreen; type 1002 starts KidHomeScreen instead.
        ApplicationSettings.putPref("pref_id", 7);
        ApplicationSettings.putPref("pref_user_type", 1001);
        assertTrue(Robolectric.buildActivity(RegisterActivity.class).setup().get().isFinishing());
        assertEquals(ParentHomeScreen.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        ApplicationSettings.putPref("pref_user_type", 1002);
        Robolectric.buildActivity(RegisterActivity.class).setup();
        assertEquals(KidHomeScreen.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
