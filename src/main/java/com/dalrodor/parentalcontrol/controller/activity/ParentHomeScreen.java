package com.dalrodor.parentalcontrol.controller.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.android.volley.Response;
import com.dalrodor.parentalcontrol.ParentalControlApp;
import com.dalrodor.parentalcontrol.R;
import com.dalrodor.parentalcontrol.controller.OperationManager;
import com.dalrodor.parentalcontrol.controller.adapter.KidsListAdapter;
import com.dalrodor.parentalcontrol.controller.service.ClientServerService;
import com.dalrodor.parentalcontrol.model.entity.ReportObj;
import com.dalrodor.parentalcontrol.model.listener.RecyclerItemClickListener;
import com.dalrodor.parentalcontrol.model.task.JsonParser;
import com.dalrodor.parentalcontrol.utils.ApplicationSettings;

import java.util.List;

import org.json.JSONObject;

/**
 * Home screen on the parent's device: the children, reloaded on every resume, and adding a child
 * by the id its phone shows, typed or scanned from its QR code.
 */
public class ParentHomeScreen extends BaseActivity {

    private static final int REQUEST_SCAN = 5;
    private KidsListAdapter listAdapter;
    private List<ReportObj> mKidList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_home);
        mProgressBar = findViewById(R.id.bar_parent_home);
        buildRecycleView();
        findViewById(R.id.btn_add_kid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText kidIdEditText = findViewById(R.id.et_kid_id);
                String kidUserId = kidIdEditText.getText().toString().trim();
                if (TextUtils.isEmpty(kidUserId)) {
                    kidIdEditText.setError("Child's id can not be empty");
                } else {
                    addChild(kidUserId);
                }
            }
        });
        findViewById(R.id.btn_scan_kid).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_SCAN);
                } catch (ActivityNotFoundException e) {
                    showSnackBar("No barcode scanner app found", false);
                }
            }
        });

        if (!ApplicationSettings.getPref("pref_push_install", false)) {
            ClientServerService.registerGCM(this);
        }
    }

    private void buildRecycleView() {
        RecyclerView recyclerView = findViewById(R.id.recycler_view_kids);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        listAdapter = new KidsListAdapter();
        recyclerView.setAdapter(listAdapter);
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(this, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (mKidList != null && position >= 0 && position < mKidList.size()) {
                    ParentalControlApp.getAppInstance().setKidReportObj(mKidList.get(position));
                    startActivity(new Intent(ParentHomeScreen.this, KidViewActivity.class));
                }
            }
        }));
    }

    @Override
    public void onResume() {
        super.onResume();
        loadKids();
    }

    private void loadKids() {
        showProgressBar();
        OperationManager.getInstance().getKidsReport(new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                if (response.optInt("statusCode") == 1) {
                    // An empty array parses to null, which empties the list.
                    mKidList = JsonParser.parseReportList(response.optJSONArray("response"));
                    listAdapter.loadData(mKidList);
                } else {
                    showSnackBar(response.optString("message"), false);
                }
            }
        }, getErrorListener());
    }

    private void addChild(String kidUserId) {
        showProgressBar();
        OperationManager.getInstance().addChild(kidUserId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                if (response.optInt("statusCode") == 1) {
                    showSnackBar("Child added successfully", true);
                    loadKids();
                } else {
                    showSnackBar(response.optString("message"), false);
                }
            }
        }, getErrorListener());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK && data != null) {
            addChild(data.getStringExtra("SCAN_RESULT"));
        }
    }
}
