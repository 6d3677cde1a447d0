package com.dalrodor.parentalcontrol.controller;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.dalrodor.parentalcontrol.model.entity.GeofenceObj;
import com.dalrodor.parentalcontrol.model.listener.ReportOperationListener;
import com.dalrodor.parentalcontrol.model.operation.GeofenceOperation;
import com.dalrodor.parentalcontrol.model.operation.NotificationOperation;
import com.dalrodor.parentalcontrol.model.operation.ReportOperation;
import com.dalrodor.parentalcontrol.model.operation.UserOperation;
import com.dalrodor.parentalcontrol.utils.ApplicationSettings;
import com.dalrodor.parentalcontrol.utils.Utils;

import java.util.List;

import org.json.JSONObject;

/**
 * Entry point of the screens and services to the server operations. Requests that act for the
 * signed-in user take its object id from pref_id.
 */
public class OperationManager {

    private static OperationManager instance;

    public static OperationManager getInstance() {
        if (instance == null) {
            instance = new OperationManager();
        }
        return instance;
    }

    private int getUserObjectId() {
        return ApplicationSettings.getPref("pref_id", -1);
    }

    public void registerUser(String userName, int userType, String deviceId,
                             Response.Listener<JSONObject> successCallback, Response.ErrorListener errorCallback) {
        new UserOperation().registerUser(userName, userType, deviceId, successCallback, errorCallback);
    }

    public void addChild(String kidUserId, Response.Listener<JSONObject> successCallback,
                         Response.ErrorListener errorCallback) {
        new UserOperation().updateChild(getUserObjectId(), kidUserId, successCallback, errorCallback);
    }

    public void removeChild(String userId, int kidObjectId, Response.Listener<JSONObject> successCallback,
                            Response.ErrorListener errorCallback) {
        new UserOperation().removeChild(userId, kidObjectId, successCallback, errorCallback);
    }

    public void updatePushToken(String token, Response.Listener<JSONObject> successCallback) {
        new UserOperation().updatePushToken(getUserObjectId(), token, successCallback, null);
    }

    public void getKidsReport(Response.Listener<JSONObject> successCallback, Response.ErrorListener errorCallback) {
        new ReportOperation().getKidsReport(getUserObjectId(), successCallback, errorCallback);
    }

    public void updateApps(String apps) {
        new ReportOperation().updateApps(getUserObjectId(), apps);
    }

    public void getBlockApps(Response.Listener<JSONObject> successCallback) {
        new ReportOperation().getBlockApps(getUserObjectId(), successCallback);
    }

    public void updateLocation(double latitude, double longitude) {
        new ReportOperation().updateLocation(getUserObjectId(), latitude, longitude);
    }

    /**
     * The listener hears of success only for statusCode 1; any other code gives the server's
     * message, and a network error its own.
     */
    public void updateBlockAppToKid(int kidObjectId, List<String> blockAppList, final ReportOperationListener listener) {
        String blockApps = Utils.ListToCommaValues(blockAppList, blockAppList.size());
        new ReportOperation().updateBlockApps(kidObjectId, blockApps, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (response.optInt("statusCode") == 1) {
                    listener.onSuccessUpdateBlockApps();
                } else {
                    listener.onFailureReportOperation(response.optString("message"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listener.onFailureReportOperation(error.getMessage());
            }
        });
    }

    public void notifyActionToKid(int kidObjectId, int action, String message) {
        new NotificationOperation().notifyMessage(kidObjectId, getUserObjectId(), action, message);
    }

    public void notifyToParent(int action, String message) {
        new NotificationOperation().notifyToParent(getUserObjectId(), action, message);
    }

    public void getMessagesFromServer(int offset, int kidObjectId, Response.Listener<JSONObject> successCallback,
                                      Response.ErrorListener errorCallback) {
        new NotificationOperation().getMessages(offset, kidObjectId, successCallback, errorCallback);
    }

    public void getGeofenceInfoList(int kidObjectId, Response.Listener<JSONObject> successCallback,
                                    Response.ErrorListener errorCallback) {
        new GeofenceOperation().getGeofenceReports(kidObjectId, successCallback, errorCallback);
    }

    public void createGeofenceTracker(GeofenceObj geofenceObj, Response.Listener<JSONObject> successCallback,
                                      Response.ErrorListener errorCallback) {
        new GeofenceOperation().createNewGeofence(geofenceObj, successCallback, errorCallback);
    }

    public void updateGeofenceObject(GeofenceObj geofenceObj) {
        new GeofenceOperation().updateGeofenceObj(geofenceObj);
    }

    public void removeGeofence(int objectId) {
        new GeofenceOperation().deleteGeofenceObj(objectId);
    }
}
