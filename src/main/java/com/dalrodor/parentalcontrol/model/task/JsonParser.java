/*
 * Turns server JSON arrays into entity lists for geofences, reports, notifications and traffic.
 * Geofences and traffic are read field by field with org.json. Reports and notifications are
 * mapped by Gson reflection, so their JSON keys must match the entity field names or their
 * annotations. Null signals failure, and for the Gson and traffic parsers also an empty input; the
 * geofence parser instead returns an empty list for an empty array.
 */
package com.dalrodor.parentalcontrol.model.task;

import android.text.TextUtils;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalrodor.parentalcontrol.model.entity.GeofenceObj;
import com.dalrodor.parentalcontrol.model.entity.NotificationObj;
import com.dalrodor.parentalcontrol.model.entity.ReportObj;
import com.dalrodor.parentalcontrol.model.entity.TrafficDetail;
import com.dalrodor.parentalcontrol.utils.Utils;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***********************************
 * Server response in json format which need to parse in Pojo model class
 */
public class JsonParser {


    /**
     * Any missing or mistyped key in any entry throws JSONException, which discards the entries
     * already parsed and returns null instead of a partial list.
     */
    public static List<GeofenceObj> parseGeofenceList(JSONArray responseJsonArr) {

        List<GeofenceObj> list = null;

        try {
            list = new ArrayList<>();
            for (int i = 0; i < responseJsonArr.length(); i++) {

                JSONObject responseJson = responseJsonArr.getJSONObject(i);

                if (responseJson != null) {

                    GeofenceObj geofenceObj = new GeofenceObj();
                    //Set object id
                    int id = responseJson.getInt("id");
                    geofenceObj.setObjectId(id);

                    //Set address
                    String address = responseJson.getString("address");
                    geofenceObj.setAddress(address);

                    //Set latlng
                    Double latitude = responseJson.getDouble("latitude");
                    Double longitude = responseJson.getDouble("longitude");
                    LatLng destination = new LatLng(latitude, longitude);
                    geofenceObj.setDestination(destination);

                    //Set geofence name
                    String geofenceName = responseJson.getString("geofence_name");
                    geofenceObj.setGeofenceName(geofenceName);

                    //Set kid id
                    int kidObjectId = responseJson.getInt("kid_object_id");
                    geofenceObj.setChildObjectId(kidObjectId);

                    //Set parent id
                    int parentObjectId = responseJson.getInt("parent_object_id");
                    geofenceObj.setParentObjectId(parentObjectId);

                    //Set enable or disable
                    int enable = responseJson.getInt("enable");
                    // Only 1 means enabled; 0, 2 or any other number gives false.
                    geofenceObj.setEnable(enable == 1);

                    //Set in time
                    String inTime = responseJson.getString("in_time");
                    geofenceObj.setInTime(inTime);

                    //Set out time
                    String outTime = responseJson.getString("out_time");
                    geofenceObj.setOutTime(outTime);

                    list.add(geofenceObj);
                }
            }
        } catch (JSONException e) {
            list = null;
        }

        return list;
    }

    public static List<ReportObj> parseReportList(JSONArray responseJsonArr) {

        List<ReportObj> list = null;

        if (responseJsonArr != null && responseJsonArr.length() > 0) {

            // The anonymous TypeToken subclass keeps the element type ArrayList<ReportObj>, which
            // erasure would otherwise drop, so Gson creates ReportObj elements.
            Type listType = new TypeToken<ArrayList<ReportObj>>() {
            }.getType();
            Gson gson = new GsonBuilder().create();
            // Gson's exceptions on malformed JSON are not caught here and reach the caller.
            list = gson.fromJson(responseJsonArr.toString(), listType);
        }

        return list;
    }

    public static List<NotificationObj> parseNotificationList(JSONArray responseJsonArr) {

        List<NotificationObj> list = null;

        if (responseJsonArr != null && responseJsonArr.length() > 0) {

            Type listType = new TypeToken<ArrayList<NotificationObj>>() {
            }.getType();
            Gson gson = new GsonBuilder().create();
            // Same Gson mapping as parseReportList, with NotificationObj as the element type; null
            // or empty input gives null.
            list = gson.fromJson(responseJsonArr.toString(), listType);
        }

        return list;
    }

    /**
     * Only the first array element is read. The result lists a summary entry first, holding the
     * total sent and received deltas and a formatted time title, followed by one entry per app
     * from traffic_apps. It returns null on a null or empty array, or on any JSONException,
     * including a missing traffic_apps key after the summary was built.
     */
    public static List<TrafficDetail> parseTrafficData(JSONArray responseJsonArr) {

        if (responseJsonArr != null && responseJsonArr.length() > 0) {
            try {

                JSONObject jsonObject = responseJsonArr.getJSONObject(0);

                if (jsonObject != null) {
                    List<TrafficDetail> trafficDetailList = new ArrayList<>();
                    TrafficDetail trafficDetail = new TrafficDetail();

                    String deltaSent = jsonObject.getString("delta_sent");
                    trafficDetail.setSentData(deltaSent);

                    String deltaReceive = jsonObject.getString("delta_receive");
                    trafficDetail.setReceiveData(deltaReceive);

                    try {
                        String globalDate = jsonObject.getString("global_time");
                        // If the time can't be parsed, the summary keeps no title but is still
                        // added.
                        globalDate = Utils.formatToYesterdayOrToday(globalDate);
                        trafficDetail.setTitle(globalDate);
                    } catch (ParseException e) {
                    }

                    trafficDetailList.add(trafficDetail);

                    String appsStr = jsonObject.getString("traffic_apps");

                    if (!TextUtils.isEmpty(appsStr)) {

                        // App records are separated with ',' here, and each record's fields with
                        // ':' below.
                        List<String> appList = Utils.CommaStringToList(appsStr, ",");

                        if (appList != null && appList.size() > 0) {

                            for (String appData : appList) {

                                if (!TextUtils.isEmpty(appData)) {

                                    List<String> trafficList = Utils.CommaStringToList(appData, ":");

                                    // Records with fewer than three fields are skipped, and fields
                                    // after the third are ignored; fields [AppA, 100, 20] give
                                    // title AppA, received 100 and sent 20, so received comes
                                    // before sent here, unlike the summary keys.
                                    if (trafficList != null && trafficList.size() > 2) {

                                        TrafficDetail appTrafficDetail = new TrafficDetail();

                                        String title = trafficList.get(0);
                                        appTrafficDetail.setTitle(title);

                                        String receiveTraffic = trafficList.get(1);
                                        appTrafficDetail.setReceiveData(receiveTraffic);

                                        String sentTraffic = trafficList.get(2);
                                        appTrafficDetail.setSentData(sentTraffic);

                                        trafficDetailList.add(appTrafficDetail);
                                    }
                                }
                            }
                        }
                    }
                    return trafficDetailList;
                }
            } catch (JSONException e) {
            }
        }

        return null;
    }
}
