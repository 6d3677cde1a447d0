package com.dalrodor.parentalcontrol.model.operation;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.google.android.gms.maps.model.LatLng;
import com.dalrodor.parentalcontrol.ParentalControlApp;
import com.dalrodor.parentalcontrol.model.entity.GeofenceObj;
import com.dalrodor.parentalcontrol.model.server.CustomJsonObjectRequest;
import com.dalrodor.parentalcontrol.model.server.Url;
import com.dalrodor.parentalcontrol.model.server.VolleySingleton;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds geofence requests to the server. Each body is JSON and is posted on the shared Volley
 * queue.
 */
public class GeofenceOperation {

    public GeofenceOperation() {
    }

    /**
     * A null geofence sends nothing and calls neither listener.
     */
    public void createNewGeofence(GeofenceObj geofence, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        if (geofence != null) {
            String url = Url.saveGeofenceUrl();

            try {
                RequestQueue queue = VolleySingleton.getInstance(ParentalControlApp.getAppInstance().getApplicationContext()).getRequestQueue();

                JSONObject jsonBody = new JSONObject();
                jsonBody.put("parent_object_id", geofence.getParentObjectId());
                jsonBody.put("kid_object_id", geofence.getChildObjectId());

                LatLng location = geofence.getDestination();
                // Coordinates go out as two separate numbers, latitude and longitude.
                jsonBody.put("latitude", location.latitude);
                jsonBody.put("longitude", location.longitude);
                jsonBody.put("geofence_name", geofence.getGeofenceName());
                jsonBody.put("address", geofence.getAddress());

                CustomJsonObjectRequest jsObjRequest = new CustomJsonObjectRequest
                        (Request.Method.POST, url, jsonBody, responseListener, errorListener);
                queue.add(jsObjRequest);
            } catch (JSONException e) {
            }
        }
    }

    // report for child
    public void getGeofenceReports(int childObjectId, Response.Listener<JSONObject> responseListener, Response.ErrorListener errorListener) {
        // Ids of zero or below send nothing and call neither listener.
        if (childObjectId > 0) {
            String url = Url.geofenceReportUrl();

            try {
                RequestQueue queue = VolleySingleton.getInstance(ParentalControlApp.getAppInstance().getApplicationContext()).getRequestQueue();

                JSONObject jsonBody = new JSONObject();
                jsonBody.put("kid_object_id", childObjectId);

                CustomJsonObjectRequest jsObjRequest = new CustomJsonObjectRequest
                        (Request.Method.POST, url, jsonBody, responseListener, errorListener);
                queue.add(jsObjRequest);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Sets only one timestamp on the geofence record, using the same endpoint as
     * updateGeofenceObj.
     */
    public void updateGeofenceInOutTime(String geofenceObjectId, int inOutTimeTypeId) {
        String url = Url.geofenceUpdateUrl();

        try {
            RequestQueue queue = VolleySingleton.getInstance(ParentalControlApp.getAppInstance().getApplicationContext()).getRequestQueue();

            JSONObject jsonBody = new JSONObject();
            jsonBody.put("id", geofenceObjectId);

            long currentTime = System.currentTimeMillis();
            // Time is formatted in the device's default time zone, for example "yyyy-MM-dd
            // HH:mm:ss" gives a 19-character string.
            DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String time = df.format(currentTime);

            // type 1 is the "in" time, anything else the "out" time
            if (inOutTimeTypeId == 1) {
                jsonBody.put("in_time", time);
            } else {
                jsonBody.put("out_time", time);
            }

            CustomJsonObjectRequest jsObjRequest = new CustomJsonObjectRequest
                    (Request.Method.POST, url, jsonBody, null, null);
            queue.add(jsObjRequest);
        } catch (JSONException e) {
        }
    }

    /**
     * Sends every field of the geofence, not just the changed ones, with no listeners attached.
     */
    public void updateGeofenceObj(GeofenceObj geofenceObj) {
        if (geofenceObj != null) {
            String url = Url.geofenceUpdateUrl();

            try {
                RequestQueue queue = VolleySingleton.getInstance(ParentalControlApp.getAppInstance().getApplicationContext()).getRequestQueue();

                JSONObject jsonBody = new JSONObject();
                jsonBody.put("id", geofenceObj.getObjectId());
                jsonBody.put("out_time", geofenceObj.getOutTime());
                jsonBody.put("in_time", geofenceObj.getInTime());
                jsonBody.put("geofence_name", geofenceObj.getGeofenceName());
                jsonBody.put("address", geofenceObj.getAddress());

                // The server receives enable as 1 or 0, not as a JSON boolean.
                int enableFlag = 0;
                if (geofenceObj.isEnable()) {
                    enableFlag = 1;
                }
                jsonBody.put("enable", enableFlag);

                jsonBody.put("kid_object_id", geofenceObj.getChildObjectId());
                jsonBody.put("parent_object_id", geofenceObj.getParentObjectId());

                LatLng location = geofenceObj.getDestination();
                jsonBody.put("latitude", location.latitude);
                jsonBody.put("longitude", location.longitude);

                CustomJsonObjectRequest jsObjRequest = new CustomJsonObjectRequest
                        (Request.Method.POST, url, jsonBody, null, null);
                queue.add(jsObjRequest);
            } catch (JSONException e) {
            }
        }
    }

    /**
     * Fire-and-forget delete by id; no listener reports the result.
     */
    public void deleteGeofenceObj(int objectId) {
        String url = Url.geofenceDeleteUrl();

        try {
            RequestQueue queue = VolleySingleton.getInstance(ParentalControlApp.getAppInstance().getApplicationContext()).getRequestQueue();

            JSONObject jsonBody = new JSONObject();
            jsonBody.put("id", objectId);

            CustomJsonObjectRequest jsObjRequest = new CustomJsonObjectRequest
                    (Request.Method.POST, url, jsonBody, null, null);
            queue.add(jsObjRequest);
        } catch (JSONException e) {
        }
    }
}
