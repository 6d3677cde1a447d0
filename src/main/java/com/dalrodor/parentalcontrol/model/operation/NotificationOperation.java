package com.dalrodor.parentalcontrol.model.operation;

import com.android.volley.Response;
import com.dalrodor.parentalcontrol.model.server.CustomJsonObjectRequest;
import com.dalrodor.parentalcontrol.model.server.Url;

import org.json.JSONObject;

/**
 * Builds notification requests: the server stores each message and pushes its action to the
 * other side.
 */
public class NotificationOperation {

    public void notifyMessage(int kidObjectId, int fromObjectId, int action, String message) {
        CustomJsonObjectRequest.post(Url.notifyMessageUrl(), null, null, "kid_object_id", kidObjectId,
                "from_object_id", fromObjectId, "action", action, "message", message);
    }

    public void notifyToParent(int kidObjectId, int action, String message) {
        CustomJsonObjectRequest.post(Url.notifyToParentUrl(), null, null,
                "user_object_id", kidObjectId, "action", action, "message", message);
    }

    public void getMessages(int offset, int kidObjectId, Response.Listener<JSONObject> responseListener,
                            Response.ErrorListener errorListener) {
        CustomJsonObjectRequest.post(Url.notificationMessageUrl(), responseListener, errorListener,
                "offset", offset, "kid_object_id", kidObjectId);
    }
}
