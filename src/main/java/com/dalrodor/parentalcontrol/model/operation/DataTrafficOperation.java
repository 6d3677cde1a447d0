package com.dalrodor.parentalcontrol.model.operation;

import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.dalrodor.parentalcontrol.ParentalControlApp;
import com.dalrodor.parentalcontrol.model.server.CustomJsonObjectRequest;
import com.dalrodor.parentalcontrol.model.server.Url;
import com.dalrodor.parentalcontrol.model.server.VolleySingleton;
import com.dalrodor.parentalcontrol.utils.ApplicationSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads traffic counters stored in preferences and fetches traffic details for a user.
 */
public class DataTrafficOperation {

    public DataTrafficOperation() {}

    /**
     * Nothing is sent unless traffic_receive is stored and a user id above zero exists; then no
     * callback fires either.
     */
    public void updateTrafficOnServer(Response.Listener<JSONObject> successCallback, Response.ErrorListener errorCallback) {
        String deltaReceived = ApplicationSettings.getPref("traffic_receive", null);
        if (!TextUtils.isEmpty(deltaReceived)) {
            String url = Url.updateTrafficDataUrl();

            try {
                RequestQueue queue = VolleySingleton.getInstance(ParentalControlApp.getAppInstance().getApplicationContext()).getRequestQueue();

                JSONObject jsonBody = new JSONObject();
                int objectId = ApplicationSettings.getPref("pref_id", -1);
                if (objectId > 0) {
                    jsonBody.put("user_object_id", objectId);
                    jsonBody.put("delta_receive", deltaReceived);

                    // Sent, per-app and date fields are optional and are left out of the body when
                    // empty.
                    String deltaSent = ApplicationSettings.getPref("traffic_sent", null);
                    if (!TextUtils.isEmpty(deltaSent)) {
                        jsonBody.put("delta_sent", deltaSent);
                    }

                    String appStr = ApplicationSettings.getPref("traffic_apps", null);
                    if (!TextUtils.isEmpty(appStr)) {
                        jsonBody.put("traffic_apps", appStr);
                    }

                    String currentDate = ApplicationSettings.getPref("traffic_date", null);
                    if (!TextUtils.isEmpty(currentDate)) {
                        jsonBody.put("global_time", currentDate);
                    }

                    CustomJsonObjectRequest jsObjRequest = new CustomJsonObjectRequest
                            (Request.Method.POST, url, jsonBody, successCallback, errorCallback);
                    queue.add(jsObjRequest);
                }
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Posts only the user id; the outcome goes to the given callbacks.
     */
    public void getTrafficDetail(int userObjId ,
                                 Response.Listener<JSONObject> successCallback,
                                 Response.ErrorListener errorCallback) {


        String url = Url.getTrafficDetail();

        try {
            RequestQueue queue = VolleySingleton.getInstance(ParentalControlApp.getAppInstance().getApplicationContext()).getRequestQueue();

            JSONObject jsonBody = new JSONObject();
            jsonBody.put("user_object_id", userObjId);

            CustomJsonObjectRequest jsObjRequest = new CustomJsonObjectRequest
                    (Request.Method.POST, url, jsonBody, successCallback, errorCallback);
            queue.add(jsObjRequest);
        } catch (JSONException e) {
        }
    }
}
