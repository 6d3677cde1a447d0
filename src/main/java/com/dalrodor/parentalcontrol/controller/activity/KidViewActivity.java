/*
 * Shows a control screen for the child currently selected in the app-wide state: the child's name,
 * a two-column grid of six feature tiles, and buttons to remove the child or open the child's
 * profile. The selected child's ReportObj is read once in onCreate and kept in a field that the
 * tile, dialog and remove handlers all use. A tile tap is mapped by its grid position either to
 * another screen or to a Yes/No dialog that sends a numeric action code to the child through
 * OperationManager. Removal sends the stored user id and the child's object id to the server. On a
 * status code of 1 it clears the app-wide selection and closes this screen.
 */
package com.dalrodor.parentalcontrol.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalrodor.parentalcontrol.ParentalControlApp;
import com.dalrodor.parentalcontrol.R;
import com.dalrodor.parentalcontrol.controller.OperationManager;
import com.dalrodor.parentalcontrol.controller.adapter.FeatureGridAdapter;
import com.dalrodor.parentalcontrol.controller.adapter.ScaleInAnimationAdapter;
import com.dalrodor.parentalcontrol.model.entity.FeatureInfo;
import com.dalrodor.parentalcontrol.model.entity.ReportObj;
import com.dalrodor.parentalcontrol.model.listener.RecyclerItemClickListener;
import com.dalrodor.parentalcontrol.utils.ApplicationSettings;
import com.dalrodor.parentalcontrol.widget.SweetAlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;
import uk.co.deanwild.materialshowcaseview.shape.RectangleShape;

public class KidViewActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Selected child captured in onCreate. When it is null the name keeps the layout's text, and
     * buzz, alert and remove send nothing.
     */
    private ReportObj mKidReportObj;

    private static final String SHOW_CASE_ID = "kid_view";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar for this window before the layout is inflated.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_kid_view);

        // Read once, so a selection changed elsewhere is not seen until this activity is created
        // again.
        mKidReportObj = ParentalControlApp.getAppInstance().getKidReportObj();
        initView();
        init();
    }

    private void initView() {
        // mProgressBar is not declared here, so it comes from BaseActivity. Assigning it here
        // makes showProgressBar and hideProgressBar in onRemoveKid act on this layout's bar.
        mProgressBar = findViewById(R.id.bar_remove_kid);
    }

    private void init() {
        if (mKidReportObj != null) {
            TextView kidTextView = findViewById(R.id.tv_kid_name);
            String kidName = mKidReportObj.getUserName();
            // A null or empty name leaves whatever text the layout defines.
            if (!TextUtils.isEmpty(kidName)) {
                kidTextView.setText(kidName);
            }
        }
        // Both buttons go to onClick(View), which tells them apart by view id.
        findViewById(R.id.iv_kid_remove).setOnClickListener(this);
        findViewById(R.id.iv_kid_profile).setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The grid and its adapters are rebuilt on every resume, including each return from a
        // feature screen.
        initGrid();
    }

    private void initGrid() {
        RecyclerView recyclerView = findViewById(R.id.feature_recycler_view);
        // Two columns, so the six tiles fill three rows.
        GridLayoutManager lLayout = new GridLayoutManager(this, 2);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(lLayout);
        List<FeatureInfo> featureInfoList = getFeatureList();
        FeatureGridAdapter gridAdapter = new FeatureGridAdapter(featureInfoList);
        ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(gridAdapter);
        scaleInAnimationAdapter.setFirstOnly(false);
        scaleInAnimationAdapter.setDuration(600);
        recyclerView.setAdapter(scaleInAnimationAdapter);
        // Taps are caught by a touch listener on the RecyclerView rather than by the adapter. The
        // reported position therefore has to line up with the order of getFeatureList.
        setItemTouchListener(recyclerView);
    }

    /**
     * The order of this list is the contract. Tile positions 0 to 5 are the cases switched on in
     * setItemTouchListener, and each id equals its position. Adding or reordering a tile means
     * changing that switch as well.
     */
    private List<FeatureInfo> getFeatureList() {
        List<FeatureInfo> list = new ArrayList<>();
        FeatureInfo featureInfo = new FeatureInfo();
        featureInfo.setId(0);
        featureInfo.setName("Manage Apps");
        featureInfo.setResourceId(R.drawable.ic_apps);
        list.add(featureInfo);

        FeatureInfo geofenceFeatureInfo = new FeatureInfo();
        geofenceFeatureInfo.setId(1);
        geofenceFeatureInfo.setName("Geofence");
        geofenceFeatureInfo.setResourceId(R.drawable.ic_geofence);
        list.add(geofenceFeatureInfo);

        FeatureInfo trafficFeatureInfo = new FeatureInfo();
        trafficFeatureInfo.setId(2);
        trafficFeatureInfo.setName("Traffic Data");
        trafficFeatureInfo.setResourceId(R.drawable.ic_swap_vert_white_48dp);
        list.add(trafficFeatureInfo);

        FeatureInfo messageFeatureInfo = new FeatureInfo();
        messageFeatureInfo.setId(3);
        messageFeatureInfo.setName("Notifications");
        messageFeatureInfo.setResourceId(R.drawable.ic_message_white);
        list.add(messageFeatureInfo);

        FeatureInfo buzzFeatureInfo = new FeatureInfo();
        buzzFeatureInfo.setId(4);
        buzzFeatureInfo.setName("Buzz");
        buzzFeatureInfo.setResourceId(R.drawable.ic_vibrate);
        list.add(buzzFeatureInfo);

        FeatureInfo alertFeatureInfo = new FeatureInfo();
        alertFeatureInfo.setId(5);
        alertFeatureInfo.setName("Alert");
        alertFeatureInfo.setResourceId(R.drawable.ic_alert);
        list.add(alertFeatureInfo);
        return list;
    }

    private void setItemTouchListener(RecyclerView recyclerView) {
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The tap position, not the FeatureInfo id, chooses the action. Positions 0 to 3
                // open screens, 4 and 5 open confirmation dialogs, and any other position does
                // nothing.
                switch (position) {
                    case 0:
                        startActivity(new Intent(KidViewActivity.this, AppListActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(KidViewActivity.this, KidGeofenceActivity.class));
                        break;
                    case 2:
                        startActivity(new Intent(KidViewActivity.this, TrafficMonitorActivity.class));
                        break;
                    case 3:
                        startActivity(new Intent(KidViewActivity.this, MessageCenterActivity.class));
                        break;
                    case 4:
                        onClickBuzz();
                        break;
                    case 5:
                        onClickAlert();
                        break;
                }
            }
        }));
    }

    /**
     * Only the "Yes" button sends the buzz; "No" just dismisses the dialog.
     */
    private void onClickBuzz() {
        new SweetAlertDialog(this, 0)
                .setConfirmText("Yes")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        // With no connection the no-internet dialog is shown instead and no action
                        // is sent.
                        if (!isInternetConnected()) {
                            showNoInternetDialog();
                        } else {
                            if (mKidReportObj != null) {
                                // Sends code 1006 with the label "Buzz" for the child's object id.
                                // The success snackbar that follows does not wait for a reply,
                                // because no callback is passed here.
                                OperationManager.getInstance().
                                        notifyActionToKid(mKidReportObj.getUserObjectId(), 1006, "Buzz");
                                showSnackBar("Action sent successfully", true);
                            }
                        }
                    }
                })
                .setCancelText("No")
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                })
                .setTitleText("Buzz")
                .setContentText("Would you like to sent a buzz on this child device?")
                .show();
    }

    /**
     * Same flow as onClickBuzz, but it sends code 1007 with the label "Sound Alert".
     */
    private void onClickAlert() {
        new SweetAlertDialog(this, 0)
                .setConfirmText("Yes")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        if (!isInternetConnected()) {
                            showNoInternetDialog();
                        } else {
                            if (mKidReportObj != null) {
                                // Code 1007 with "Sound Alert". As with the buzz, success is
                                // reported as soon as the call returns.
                                OperationManager.getInstance().
                                        notifyActionToKid(mKidReportObj.getUserObjectId(), 1007, "Sound Alert");
                                showSnackBar("Action sent successfully", true);
                            }
                        }
                    }
                })
                .setCancelText("No")
                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                    }
                })
                .setTitleText("Alert")
                .setContentText("Would you like to sent an alert on this child device?")
                .show();
    }

    @Override
    public void onClick(View v) {
        // Only the two views registered in init reach here. Remove asks for confirmation first,
        // while profile opens KidProfileActivity directly.
        switch (v.getId()) {
            case R.id.iv_kid_remove:
                showRemoveKidAlert();
                break;
            case R.id.iv_kid_profile:
                startActivity(new Intent(this, KidProfileActivity.class));
                break;
        }
    }

    private void onClickLockPhone() {
        new SweetAlertDialog(this, 0)
                .setContentText("Your children's device will be locked for 5 Min.")
                .setConfirmText("Lock")
                .setTitleText("Lock Device")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismissWithAnimation();
                        if (mKidReportObj != null) {
                            String message = getResources().getString(R.string.kid_block_msg);
                            OperationManager.getInstance().
                                    notifyActionToKid(mKidReportObj.getUserObjectId(), 1004, message);
                            showSnackBar("Action sent successfully", true);
                        }
                    }
                })
                .setCancelText("No")
                .show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_parent_home, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // This menu item calls onRemoveKid directly, skipping the confirmation dialog that the
            // on-screen remove button shows.
            case R.id.action_kid_remove:
                onRemoveKid();
                return true;
        }

        // Items not handled here are passed to the default handling.
        return super.onOptionsItemSelected(item);
    }

    private void showRemoveKidAlert() {
        new SweetAlertDialog(this, 0)
                .setContentText("Are you sure to remove this children from your control")
                .setConfirmText("Yes")
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // The dialog is dismissed before the request starts, so the progress bar
                        // shown by onRemoveKid is not covered by it.
                        sDialog.dismissWithAnimation();
                        onRemoveKid();
                    }
                })
                .setCancelText("No")
                .setTitleText("Remove Kid")
                .show();
    }

    /**
     * Needs both a loaded child and a non-empty "pref_user_id" preference, otherwise no request is
     * made. The progress bar shows while the request runs.
     */
    private void onRemoveKid() {
        if (mKidReportObj != null) {
            // The child is identified to the server by its object id; the parent by the stored
            // user id.
            int kidObjectId = mKidReportObj.getUserObjectId();
            String userId = ApplicationSettings.getPref("pref_user_id", null);
            if (!TextUtils.isEmpty(userId)) {
                showProgressBar();
                OperationManager.getInstance().
                        removeChild(userId, kidObjectId, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // The progress bar is hidden first on both the success and error
                                // paths, whatever the response holds.
                                hideProgressBar();
                                if (response != null) {
                                    try {
                                        int statusCode = response.getInt("statusCode");
                                        // Only statusCode 1 counts as success. Any other code, a
                                        // null body, or a missing "statusCode" key leaves the
                                        // screen open with no message.
                                        if (statusCode == 1) {
                                            showSnackBar("Remove successfully", true);
                                            // The app-wide selection is cleared before finishing,
                                            // so screens that read getKidReportObj afterwards see
                                            // no child.
                                            ParentalControlApp.getAppInstance().setKidReportObj(null);
                                            finish();
                                        }
                                    } catch (JSONException ignore) {
                                    }
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                hideProgressBar();
                                // The error's message is shown as given; nothing further is
                                // retried.
                                showSnackBar(error.getMessage(), false);
                            }
                        });
            }
        }
    }

    private void showTutorial(RecyclerView recyclerView) {

        View appView = recyclerView.getChildAt(0);
        View geofenceView = recyclerView.getChildAt(1);
        View trafficView = recyclerView.getChildAt(2);

        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500); // half second between each showcase view
        config.setShape(new RectangleShape(-1, -1));

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, SHOW_CASE_ID);
        sequence.setConfig(config);

        sequence.addSequenceItem(appView.findViewById(R.id.feature_card_view),
                "Tap here to view and manage your kid device's applications", "GOT IT");

        sequence.addSequenceItem(geofenceView.findViewById(R.id.feature_card_view),
                "Tap here to add your kid's address so you can check when your kid entered or exit from that location", "GOT IT");

        sequence.addSequenceItem(trafficView.findViewById(R.id.feature_card_view),
                "Tap here to view your kid's mobile traffic data on daily basis. How much data has been used and top 3 applications that consume more internet data", "GOT IT");

        sequence.start();
    }
}
