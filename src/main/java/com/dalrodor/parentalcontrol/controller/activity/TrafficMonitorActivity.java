package com.dalrodor.parentalcontrol.controller.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.android.volley.Response;
import com.dalrodor.parentalcontrol.ParentalControlApp;
import com.dalrodor.parentalcontrol.R;
import com.dalrodor.parentalcontrol.controller.adapter.TrafficDataAdapter;
import com.dalrodor.parentalcontrol.model.entity.ReportObj;
import com.dalrodor.parentalcontrol.model.entity.TrafficDetail;
import com.dalrodor.parentalcontrol.model.operation.DataTrafficOperation;
import com.dalrodor.parentalcontrol.model.task.JsonParser;

import java.util.List;

import org.json.JSONObject;

/**
 * The traffic the child held in ParentalControlApp last reported: the total first, then each app.
 */
public class TrafficMonitorActivity extends BaseActivity {

    private TrafficDataAdapter listAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_traffic_monitor);
        mProgressBar = findViewById(R.id.bar_traffic);
        RecyclerView recyclerView = findViewById(R.id.recycler_view_traffic);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        listAdapter = new TrafficDataAdapter();
        recyclerView.setAdapter(listAdapter);
        getTrafficDetail();
    }

    private void getTrafficDetail() {
        ReportObj reportObj = ParentalControlApp.getAppInstance().getKidReportObj();
        if (reportObj == null) {
            return;
        }
        showProgressBar();
        new DataTrafficOperation().getTrafficDetail(reportObj.getUserObjectId(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                if (response.optInt("statusCode") == 1) {
                    List<TrafficDetail> trafficDetailList = JsonParser.parseTrafficData(response.optJSONArray("response"));
                    if (trafficDetailList != null) {
                        listAdapter.loadData(trafficDetailList);
                    } else {
                        showSnackBar("Traffic data not found", false);
                    }
                } else {
                    showSnackBar(response.optString("message"), false);
                }
            }
        }, getErrorListener());
    }
}
