/*
 * Tests of the app's parsing, formatting and callback rules, calling Utils, JsonParser,
 * OperationManager, GCMTokenFetcherTask and SweetAlertDialog directly rather than through a
 * screen. They pin down date labels relative to today, list splitting and joining, which traffic
 * entries become rows, how a server refusal reaches a ReportOperationListener, that a token
 * failure arrives once on the main thread, and that a cancel button without a listener closes its
 * dialog.
 */
package com.dalrodor.parentalcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.dalrodor.parentalcontrol.controller.OperationManager;
import com.dalrodor.parentalcontrol.model.entity.TrafficDetail;
import com.dalrodor.parentalcontrol.model.listener.GCMTokenListener;
import com.dalrodor.parentalcontrol.model.listener.ReportOperationListener;
import com.dalrodor.parentalcontrol.model.task.GCMTokenFetcherTask;
import com.dalrodor.parentalcontrol.model.task.JsonParser;
import com.dalrodor.parentalcontrol.utils.Utils;
import com.dalrodor.parentalcontrol.widget.SweetAlertDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class RulesTest extends AppTestBase {

    @Test
    public void datesReadAsTodayYesterdayOrTheirDay() throws Exception {
        // Digits and colons are not pattern letters, so every formatted string ends in a literal
        // 09:30:00 and only the date varies; it reads back as 09:30 AM.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd 09:30:00");
        Calendar day = Calendar.getInstance();
        assertEquals("Today 09:30 AM", Utils.formatToYesterdayOrToday(format.format(day.getTime())));
        day.add(Calendar.DATE, -1);
        assertEquals("Yesterday 09:30 AM", Utils.formatToYesterdayOrToday(format.format(day.getTime())));
        // A date that is neither today nor yesterday gets day, short month and year on a 12-hour
        // clock: 23:05 becomes 11:05 PM.
        assertEquals("31 Dec 2019 11:05 PM", Utils.formatToYesterdayOrToday("2019-12-31 23:05:00"));
        // Text that is not a date must throw ParseException rather than give a label.
        try {
            Utils.formatToYesterdayOrToday("yesterday");
            throw new AssertionError("no ParseException");
        } catch (ParseException expected) {
        }
    }

    @Test
    public void listsSplitAndJoinByTheirDelimiter() {
        // Splitting on ":" gives the three parts of an app traffic entry; an empty string gives an
        // empty list, not one empty item.
        assertEquals(Arrays.asList("Maps", "12.0 KB", "1.0 KB"), Utils.CommaStringToList("Maps:12.0 KB:1.0 KB", ":"));
        assertTrue(Utils.CommaStringToList("", ",").isEmpty());
        // The count limits how many items are joined: 2 of a, b, c gives a,b, and zero items give
        // an empty string.
        assertEquals("a,b", Utils.ListToCommaValues(Arrays.asList("a", "b", "c"), 2));
        assertEquals("", Utils.ListToCommaValues(Collections.<String>emptyList(), 0));
    }

    @Test
    public void trafficAppEntriesWithoutBothAmountsAreSkipped() throws Exception {
        // Broken has only one amount and the trailing comma leaves an empty piece; Maps must be
        // the second of two rows, so neither of those yields a row.
        JSONObject traffic = new JSONObject().put("delta_receive", "9.0 KB").put("delta_sent", "1.0 KB")
                .put("global_time", "2019-12-31 23:05:00").put("traffic_apps", "Maps:2.0 KB:1.0 KB,Broken:3.0 KB,");
        List<TrafficDetail> rows = JsonParser.parseTrafficData(new JSONArray().put(traffic));
        assertEquals(2, rows.size());
        assertEquals("Maps", rows.get(1).getTitle());
        assertNull(JsonParser.parseTrafficData(new JSONArray()));
    }

    @Test
    public void blockedAppsUpdateReportsTheServersRefusal() {
        AtomicReference<String> failure = new AtomicReference<>();
        // No user is expected under object id 99999, so the refusal must reach
        // onFailureReportOperation with the server's message "Unknown user".
        OperationManager.getInstance().updateBlockAppToKid(99999, Collections.singletonList("com.chat"), new ReportOperationListener() {
            @Override
            public void onSuccessUpdateBlockApps() {
                failure.set("success");
            }

            @Override
            public void onFailureReportOperation(String error) {
                failure.set(error);
            }
        });
        await(() -> failure.get() != null);
        assertEquals("Unknown user", failure.get());
    }

    @Test
    public void pushTokenFailureIsReportedOnTheMainThreadAndNotAsAToken() {
        List<String> calls = Collections.synchronizedList(new ArrayList<>());
        // The null argument must end in INVALID_PARAMETERS, the message the InstanceID in this
        // build throws for a null sender or scope.
        new GCMTokenFetcherTask(app()).getTokenInBackground(app().getPackageName(), null, new GCMTokenListener() {
            @Override
            public void onGetSuccessfullyToken(String token) {
                calls.add("token " + token);
            }

            @Override
            public void onUpdateSuccessfullyOnServer() {
            }

            @Override
            public void onGCMError(String message) {
                calls.add(message + " on " + Thread.currentThread().getName());
            }
        });
        await(() -> !calls.isEmpty());
        // The list is checked after idle() for exactly one entry, so a token reported next to the
        // error fails the test.
        idle();
        assertEquals(Collections.singletonList("INVALID_PARAMETERS on " + Looper.getMainLooper().getThread().getName()), calls);
    }

    @Test
    public void alertButtonWithoutListenerDismisses() {
        // Type 3 with cancel text but no cancel listener; clicking cancel must still close the
        // dialog.
        SweetAlertDialog dialog = new SweetAlertDialog(Robolectric.buildActivity(android.app.Activity.class).setup().get(), 3)
                .setTitleText("Apps").setCancelText("No");
        dialog.show();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_cancel).performClick();
        assertFalse(dialog.isShowing());
    }
}
