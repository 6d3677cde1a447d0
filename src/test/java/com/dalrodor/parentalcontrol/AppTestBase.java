package com.dalrodor.parentalcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.RequestQueue.RequestEvent;
import com.dalrodor.parentalcontrol.controller.activity.RegisterActivity;
import com.dalrodor.parentalcontrol.controller.OperationManager;
import com.dalrodor.parentalcontrol.model.entity.ReportObj;
import com.dalrodor.parentalcontrol.model.operation.UserOperation;
import com.dalrodor.parentalcontrol.model.server.CustomJsonObjectRequest;
import com.dalrodor.parentalcontrol.model.server.Url;
import com.dalrodor.parentalcontrol.model.server.VolleySingleton;
import com.dalrodor.parentalcontrol.model.task.JsonParser;
import com.dalrodor.parentalcontrol.utils.ApplicationSettings;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubs.server.ParentalControlServer;
import stubs.server.ParentalControlServer.Push;

/** Starts the server stand-in, points the app's http traffic at it, and drives screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static ParentalControlServer server;
    /** Requests queued on the app's Volley queue and not yet delivered. */
    private static AtomicInteger pendingRequests;

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = ParentalControlServer.start(0);
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @Before
    public void setDeviceId() {
        if (pendingRequests == null) {
            pendingRequests = new AtomicInteger();
            VolleySingleton.getInstance(app()).getRequestQueue().addRequestEventListener((request, event) -> pendingRequests.addAndGet(
                    event == RequestEvent.REQUEST_QUEUED ? 1 : event == RequestEvent.REQUEST_FINISHED ? -1 : 0));
        }
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
    }

    /** Lets the requests and background tasks that the test started end, so that none lands in the next test. */
    @After
    public void awaitBackgroundWork() {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        await(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty() && pendingRequests.get() == 0
                && shadowOf(Looper.getMainLooper()).isIdle());
    }

    protected static ParentalControlApp app() {
        return (ParentalControlApp) RuntimeEnvironment.getApplication();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, 10 ms on at a time, until the condition holds, for at most ten seconds. */
    protected static void await(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            SystemClock.sleep(10);
        }
    }

    /** Opens the activity that the app started last, checking its class. */
    protected static <T extends Activity> T next(Class<T> activityClass) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Signs up through the launcher screen and returns the new object id. */
    protected static int signUp(String name, boolean parent) {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_user_name)).setText(name);
        ((RadioButton) activity.findViewById(parent ? R.id.rb_parent : R.id.rb_child)).setChecked(true);
        activity.findViewById(R.id.btn_register).performClick();
        await(activity::isFinishing);
        return ApplicationSettings.getPref("pref_id", -1);
    }

    /** Forgets the stored user, as a second phone would start. */
    protected static void switchPhone() {
        PreferenceManager.getDefaultSharedPreferences(app()).edit().clear().commit();
    }

    /** A child signed up on its phone, then its parent on the parent's phone, who adds the child. */
    protected static ReportObj linkedChild(String kidName) {
        signUp(kidName, false);
        String kidUserId = ApplicationSettings.getPref("pref_user_id", null);
        switchPhone();
        signUp("Parent of " + kidName, true);
        AtomicReference<JSONObject> added = new AtomicReference<>();
        OperationManager.getInstance().addChild(kidUserId, added::set, null);
        await(() -> added.get() != null);
        return reloadKid();
    }

    /** A parent signed up on the parent's phone, then a child on its phone, linked to that parent. */
    protected static int childWithParent(String kidName) {
        int parentId = signUp("Parent of " + kidName, true);
        switchPhone();
        signUp(kidName, false);
        AtomicReference<JSONObject> linked = new AtomicReference<>();
        new UserOperation().updateChild(parentId, ApplicationSettings.getPref("pref_user_id", null), linked::set, null);
        await(() -> linked.get() != null);
        return parentId;
    }

    /** Fetches the parent's first child again, as the parent's home screen does. */
    protected static ReportObj reloadKid() {
        AtomicReference<List<ReportObj>> kids = new AtomicReference<>();
        OperationManager.getInstance().getKidsReport(
                report -> kids.set(JsonParser.parseReportList(report.optJSONArray("response"))), null);
        await(() -> kids.get() != null);
        app().setKidReportObj(kids.get().get(0));
        return kids.get().get(0);
    }

    /** Posts to the server through the app's request class and waits for the answer. */
    protected static JSONObject post(String url, Object... keyValues) {
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        CustomJsonObjectRequest.post(url, answer::set, null, keyValues);
        await(() -> answer.get() != null);
        return answer.get();
    }

    protected static int kidId() {
        return ApplicationSettings.getPref("pref_id", -1);
    }

    /** The parent sends an action to this child through the server, and GCM hands the recorded push to the phone. */
    protected static void pushFromParent(int parentId, int action, String message) {
        post(Url.notifyMessageUrl(), "kid_object_id", kidId(), "from_object_id", parentId, "action", action, "message", message);
        List<Push> pushes = server.pushesTo(kidId());
        Push push = pushes.get(pushes.size() - 1);
        receivePush(push.action(), push.message(), push.from());
    }

    /** GCM hands a push to the phone. */
    protected static void receivePush(int action, String message, int from) {
        app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName())
                .putExtra("action", String.valueOf(action)).putExtra("message", message)
                .putExtra("from_object_id", String.valueOf(from)));
        idle();
    }

    /** Makes an activity of the package, with the label, answer the intent. */
    protected static void addActivity(Intent intent, String label, String packageName) {
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = packageName;
        app.activityInfo.name = packageName + ".Main";
        app.nonLocalizedLabel = label;
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(intent, app);
    }

    /** Drags a seek bar's thumb from its start to x and lets go. */
    protected static void slide(View bar, float x) {
        long now = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, x, y, 0));
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static <T extends Activity> T open(Class<T> activityClass) {
        T activity = Robolectric.buildActivity(activityClass).setup().get();
        idle();
        return activity;
    }

    /** Waits for the activity's snack bar to show the text. */
    protected static void assertSnack(Activity activity, String expected) {
        await(() -> activity.findViewById(R.id.snackbar_text) != null
                && expected.equals(((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString()));
    }

    protected static void confirmDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_alert_confirm).performClick();
        idle();
    }

    /** Taps a row of a laid out RecyclerView as a finger would. */
    protected static void tap(RecyclerView recyclerView, int position) {
        View child = recyclerView.getChildAt(position);
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        recyclerView.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }
}
