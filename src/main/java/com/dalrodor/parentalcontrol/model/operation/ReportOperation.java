package com.dalrodor.parentalcontrol.model.operation;

import com.android.volley.Response;
import com.dalrodor.parentalcontrol.model.server.CustomJsonObjectRequest;
import com.dalrodor.parentalcontrol.model.server.Url;

import org.json.JSONObject;

/**
 * Builds report requests to the server: children's reports, their apps, blocked apps and location.
 */
public class ReportOperation {

    public void getKidsReport(int parentObjectId, Response.Listener<JSONObject> responseListener,
                              Response.ErrorListener errorListener) {
        CustomJsonObjectRequest.post(Url.getReportUrl(), responseListener, errorListener,
                "user_object_id", parentObjectId);
    }

    /**
     * apps holds comma separated "label:package" entries.
     */
    public void updateApps(int userObjectId, String apps) {
        CustomJsonObjectRequest.post(Url.appUpdateUrl(), null, null,
                "user_object_id", userObjectId, "apps", apps);
    }

    public void updateBlockApps(int kidObjectId, String blockApps, Response.Listener<JSONObject> responseListener,
                                Response.ErrorListener errorListener) {
        CustomJsonObjectRequest.post(Url.blockAppUpdateUrl(), responseListener, errorListener,
                "kid_object_id", kidObjectId, "block_apps", blockApps);
    }

    public void getBlockApps(int kidObjectId, Response.Listener<JSONObject> responseListener) {
        CustomJsonObjectRequest.post(Url.getBlockAppUrl(), responseListener, null,
                "kid_object_id", kidObjectId);
    }

    public void updateLocation(int userObjectId, double latitude, double longitude) {
        CustomJsonObjectRequest.post(Url.updateLocationUrl(), null, null,
                "user_object_id", userObjectId, "latitude", latitude, "longitude", longitude);
    }
}
