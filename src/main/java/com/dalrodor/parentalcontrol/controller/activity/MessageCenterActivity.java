/*
 * Lists the messages recorded for the child currently selected in the app-wide state. The
 * RecyclerView and its adapter are built once in onCreate, and the adapter is kept in a field.
 * Every onResume requests the child's messages from the server through OperationManager. A status
 * code of 1 leads to parsing the array under "response" → "messages" with JsonParser. The
 * resulting list is loaded into that same adapter.
 */
package com.dalrodor.parentalcontrol.controller.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalrodor.parentalcontrol.ParentalControlApp;
import com.dalrodor.parentalcontrol.R;
import com.dalrodor.parentalcontrol.controller.OperationManager;
import com.dalrodor.parentalcontrol.controller.adapter.MessageListAdapter;
import com.dalrodor.parentalcontrol.controller.adapter.ScaleInAnimationAdapter;
import com.dalrodor.parentalcontrol.model.entity.NotificationObj;
import com.dalrodor.parentalcontrol.model.entity.ReportObj;
import com.dalrodor.parentalcontrol.model.task.JsonParser;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageCenterActivity extends BaseActivity {
    /**
     * Kept as a field so the server callback can load data into the same instance that the
     * animation adapter wraps.
     */
    private MessageListAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        initView();
        init();
    }

    private void initView() {
        mProgressBar = findViewById(R.id.bar_message_center);
        buildRecycleView();
    }

    private void init() {

    }

    private void buildRecycleView() {
        RecyclerView recyclerView = findViewById(R.id.recycler_view_message);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        listAdapter = new MessageListAdapter();
        // The list adapter is wrapped so rows animate as they are bound.
        ScaleInAnimationAdapter scaleInAnimationAdapter = new ScaleInAnimationAdapter(listAdapter);
        scaleInAnimationAdapter.setFirstOnly(false);
        scaleInAnimationAdapter.setDuration(500);
        recyclerView.setAdapter(scaleInAnimationAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Messages are fetched again on each resume, not only when the activity is created.
        getMessagesFromServer();
    }

    private void getMessagesFromServer() {
        // The selection is read at request time, so it reflects the child chosen when this screen
        // resumes.
        ReportObj reportObj = ParentalControlApp.getAppInstance().getKidReportObj();
        if (reportObj != null) {
            int kidObjectId = reportObj.getUserObjectId();
            // A null selection or a non-positive object id makes no request, and no progress bar
            // is shown.
            if (kidObjectId > 0) {
                showProgressBar();
                OperationManager.getInstance().
                        getMessagesFromServer(0, kidObjectId, new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                hideProgressBar();
                                try {
                                    // Only statusCode 1 is used. Any other code, or a null body,
                                    // is ignored without a message.
                                    if (response != null && response.getInt("statusCode") == 1) {
                                        JSONObject responseJson = response.getJSONObject("response");
                                        if (responseJson != null) {
                                            List<NotificationObj> notificationObjList = JsonParser.parseNotificationList(responseJson.getJSONArray("messages"));
                                            // A null or empty parse result shows "Message not
                                            // found" and leaves the adapter's earlier contents
                                            // unchanged.
                                            if (notificationObjList != null && notificationObjList.size() > 0) {
                                                listAdapter.loadData(notificationObjList);
                                            } else {
                                                showSnackBar("Message not found", false);
                                            }
                                        }
                                    }
                                } catch (JSONException ignore) {
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                hideProgressBar();
                                // The error's message is shown as given after the progress bar is
                                // hidden.
                                showSnackBar(error.getMessage(), false);
                            }
                        });
            }
        }
    }
}
