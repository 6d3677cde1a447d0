package com.dalrodor.parentalcontrol.controller.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.android.volley.Response;
import com.dalrodor.parentalcontrol.R;
import com.dalrodor.parentalcontrol.controller.OperationManager;
import com.dalrodor.parentalcontrol.utils.ApplicationSettings;

import org.json.JSONObject;

/**
 * The app's start. A stored user goes straight to its home screen; otherwise the user gives a name
 * and whether this is the parent's or the child's phone, and is registered on the server.
 */
public class RegisterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ApplicationSettings.getPref("pref_id", -1) > 0) {
            openHomeScreen();
            return;
        }
        setContentView(R.layout.activity_register);
        mProgressBar = findViewById(R.id.bar_register);
        findViewById(R.id.btn_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickRegister();
            }
        });
    }

    private void onClickRegister() {
        EditText nameEditText = findViewById(R.id.et_user_name);
        final String userName = nameEditText.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            nameEditText.setError("Name can not be empty");
            return;
        }
        RadioGroup userTypeGroup = findViewById(R.id.rg_user_type);
        // 1001 is a parent; any other type is a child
        final int userType = userTypeGroup.getCheckedRadioButtonId() == R.id.rb_parent ? 1001 : 1002;
        showProgressBar();
        OperationManager.getInstance().registerUser(userName, userType, getDeviceIdentifier(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgressBar();
                JSONObject user = response.optJSONObject("response");
                if (response.optInt("statusCode") == 1 && user != null) {
                    ApplicationSettings.putPref("pref_id", user.optInt("id"));
                    ApplicationSettings.putPref("pref_user_id", user.optString("user_id"));
                    ApplicationSettings.putPref("pref_user_type", userType);
                    ApplicationSettings.putPref("pref_user_name", userName);
                    openHomeScreen();
                } else {
                    showSnackBar(response.optString("message"), false);
                }
            }
        }, getErrorListener());
    }

    private void openHomeScreen() {
        boolean isParent = ApplicationSettings.getPref("pref_user_type", -1) == 1001;
        startActivity(new Intent(this, isParent ? ParentHomeScreen.class : KidHomeScreen.class));
        finish();
    }
}
