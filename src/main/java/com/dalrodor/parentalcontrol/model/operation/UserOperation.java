package com.dalrodor.parentalcontrol.model.operation;

import com.android.volley.Request;
import com.android.volley.Response;
import com.dalrodor.parentalcontrol.ParentalControlApp;
import com.dalrodor.parentalcontrol.model.server.CustomJsonObjectRequest;
import com.dalrodor.parentalcontrol.model.server.CustomVolleyRequest;
import com.dalrodor.parentalcontrol.model.server.Url;
import com.dalrodor.parentalcontrol.model.server.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Builds user requests to the server: sign-up, linking and unlinking a child, and the push token.
 */
public class UserOperation {

    /**
     * Sent as form fields; the answer holds the new user's object id and shareable user id.
     */
    public void registerUser(String userName, int userType, String deviceId,
                             Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        Map<String, String> params = new HashMap<>();
        params.put("user_name", userName);
        params.put("user_type", String.valueOf(userType));
        params.put("device_id", deviceId);
        VolleySingleton.getInstance(ParentalControlApp.getAppInstance()).getRequestQueue()
                .add(new CustomVolleyRequest(Request.Method.POST, Url.getUserRegisterUrl(), params,
                        responseListener, errorListener));
    }

    public void updateChild(int parentObjectId, String kidUserId,
                            Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        CustomJsonObjectRequest.post(Url.getUpdateChildUrl(), responseListener, errorListener,
                "parent_object_id", parentObjectId, "kid_user_id", kidUserId);
    }

    public void removeChild(String userId, int kidObjectId,
                            Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        CustomJsonObjectRequest.post(Url.removeChildUrl(), responseListener, errorListener,
                "user_id", userId, "kid_object_id", kidObjectId);
    }

    public void updatePushToken(int userObjectId, String token,
                                Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        CustomJsonObjectRequest.post(Url.getUpdateUserUrl(), responseListener, errorListener,
                "user_object_id", userObjectId, "push_token", token);
    }
}
