package com.dalrodor.parentalcontrol.model.server;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.dalrodor.parentalcontrol.ParentalControlApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON body request whose listeners may be null. post sends one on the shared queue.
 */
public class CustomJsonObjectRequest extends JsonObjectRequest {

    public CustomJsonObjectRequest(int method, String url, JSONObject jsonRequest,
                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    /**
     * Posts the body made of the key and value pairs, e.g. post(url, ok, err, "id", 7).
     */
    public static void post(String url, Response.Listener<JSONObject> listener,
                            Response.ErrorListener errorListener, Object... keyValues) {
        try {
            JSONObject jsonBody = new JSONObject();
            for (int i = 0; i < keyValues.length; i += 2) {
                jsonBody.put((String) keyValues[i], keyValues[i + 1]);
            }
            VolleySingleton.getInstance(ParentalControlApp.getAppInstance()).getRequestQueue()
                    .add(new CustomJsonObjectRequest(Request.Method.POST, url, jsonBody, listener, errorListener));
        } catch (JSONException e) {
        }
    }
}
