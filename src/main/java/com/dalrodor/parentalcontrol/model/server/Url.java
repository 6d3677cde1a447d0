/*
 * Builds the server endpoint URLs as plain strings, plus one static-map image URL for a
 * coordinate. Every server URL is the base address, then a script path ending in '?', then an
 * action name, so the action name forms the whole query string; for example, getUserRegisterUrl
 * yields the base followed by User.php?RegisterUser. The methods keep no state and build a new
 * string on each call.
 */
package com.dalrodor.parentalcontrol.model.server;

import com.google.android.gms.maps.model.LatLng;

/**
 * Constants for api own server
 */
public class Url {

    /**
     * Shared prefix for every server URL; each path constant is appended directly after it, so it
     * must end with a slash.
     */
    private static final String MAIN_URL = "http://parental-server.example/ParentalControl/";

    /**
     * Script paths end in '?' so that the action appended after them starts the query; any
     * parameter added later would need '&'.
     */
    private static final String USER_PATH = "User.php?";
    private static final String REPORT_PATH = "Report.php?";
    private static final String GEOFENCE_PATH = "Geofence.php?";
    private static final String NOTIFICATION_PATH = "Notification.php?";
    private static final String TRAFFIC_PATH = "Traffic.php?";
    /**
     * Prefix for the static map image with a fixed zoom and size; it ends inside the markers
     * value, so the coordinates appended next land on that marker.
     */
    private static final String GOOGLE_MAP_URL = "http://maps.googleapis.com/maps/api/staticmap?zoom=14&size=360x180&markers=size:mid|color:red|";


    /*****************************
     * Return URL static image of map which having address latlng
     */
    public static String getMapImageUrl(LatLng latLng) {

        // %s renders each double through Double.toString, so the decimal point stays a dot in
        // every locale; LatLng(40.4, -3.7) gives the prefix, then 40.4,-3.7&sensor=false.
        String url = String.format("%s%s,%s&sensor=false", GOOGLE_MAP_URL, latLng.latitude, latLng.longitude);

        return url;
    }

    public static String getUserRegisterUrl() {

        String url = String.format("%s%s%s", MAIN_URL, USER_PATH, "RegisterUser");

        return url;
    }

    public static String getUserDetailUrl() {

        String url = String.format("%s%s%s", MAIN_URL, USER_PATH, "UserDetail");

        return url;
    }

    public static String getUpdateChildUrl() {

        String url = String.format("%s%s%s", MAIN_URL, USER_PATH, "UpdateChild");

        return url;
    }

    public static String removeChildUrl() {

        String url = String.format("%s%s%s", MAIN_URL, USER_PATH, "RemoveChild");

        return url;
    }

    public static String getUpdateUserUrl() {

        String url = String.format("%s%s%s", MAIN_URL, USER_PATH, "UpdateUser");

        return url;
    }

    /**
     * The Report.php actions below cover report creation, app and blocked-app updates, reading
     * blocked apps, kid reports and location updates.
     */
    public static String createReportUrl() {

        String url = String.format("%s%s%s", MAIN_URL, REPORT_PATH, "CreateReport");

        return url;
    }

    public static String appUpdateUrl() {

        String url = String.format("%s%s%s", MAIN_URL, REPORT_PATH, "UpdateApp");

        return url;
    }

    public static String blockAppUpdateUrl() {

        String url = String.format("%s%s%s", MAIN_URL, REPORT_PATH, "UpdateBlockApp");

        return url;
    }

    public static String getBlockAppUrl() {

        String url = String.format("%s%s%s", MAIN_URL, REPORT_PATH, "GetBlockApp");

        return url;
    }

    public static String getReportUrl() {

        String url = String.format("%s%s%s", MAIN_URL, REPORT_PATH, "GetKidsReport");

        return url;
    }

    public static String updateLocationUrl() {

        String url = String.format("%s%s%s", MAIN_URL, REPORT_PATH, "UpdateLocation");

        return url;
    }

    public static String saveGeofenceUrl() {

        String url = String.format("%s%s%s", MAIN_URL, GEOFENCE_PATH, "SaveGeofence");

        return url;
    }

    public static String geofenceReportUrl() {

        String url = String.format("%s%s%s", MAIN_URL, GEOFENCE_PATH, "GeofenceReport");

        return url;
    }

    public static String geofenceUpdateUrl() {

        String url = String.format("%s%s%s", MAIN_URL, GEOFENCE_PATH, "UpdateGeofence");

        return url;
    }

    public static String geofenceDeleteUrl() {

        String url = String.format("%s%s%s", MAIN_URL, GEOFENCE_PATH, "DeleteGeofence");

        return url;
    }

    public static String notifyToParentUrl() {

        String url = String.format("%s%s%s", MAIN_URL, NOTIFICATION_PATH, "NotifyMessageToParent");

        return url;
    }

    public static String notifyMessageUrl() {

        String url = String.format("%s%s%s", MAIN_URL, NOTIFICATION_PATH, "NotifyMessage");

        return url;
    }

    public static String notificationMessageUrl() {

        String url = String.format("%s%s%s", MAIN_URL, NOTIFICATION_PATH, "GetMessages");

        return url;
    }

    /**
     * Traffic data is sent to Traffic.php with the UpdateTraffic action and read back with the
     * TrafficDetail action.
     */
    public static String updateTrafficDataUrl() {

        String url = String.format("%s%s%s", MAIN_URL, TRAFFIC_PATH, "UpdateTraffic");

        return url;
    }

    public static String getTrafficDetail() {

        String url = String.format("%s%s%s", MAIN_URL, TRAFFIC_PATH, "TrafficDetail");

        return url;
    }
}
