package com.dalrodor.parentalcontrol.controller.service;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.util.Log;

import com.dalrodor.parentalcontrol.controller.OperationManager;

/**
 * Sends the child's last known location, GPS first, then network, to the server.
 */
public class LocationService extends IntentService {

    public LocationService() {
        super("LocationService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location == null) {
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            }
            if (location != null) {
                OperationManager.getInstance().updateLocation(location.getLatitude(), location.getLongitude());
            }
        } catch (SecurityException e) {
            Log.e("LocationService", "Location permission missing", e);
        }
    }
}
