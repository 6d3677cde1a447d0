package com.dalrodor.parentalcontrol.controller.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.dalrodor.parentalcontrol.model.entity.GeofenceErrorMessages;
import com.dalrodor.parentalcontrol.model.operation.GeofenceOperation;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

/**
 * Receives the geofence transitions of GeofenceRequestActivity's registrations and stores the in
 * (enter) or out (exit) time of each triggering geofence, whose request id is its object id.
 */
public class GeofenceTransitionIntentService extends IntentService {

    private static final String TAG = "GeofenceTransition";

    public GeofenceTransitionIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        GeofencingEvent geofencingEvent = GeofencingEvent.fromIntent(intent);
        if (geofencingEvent.hasError()) {
            Log.e(TAG, GeofenceErrorMessages.getErrorString(this, geofencingEvent.getErrorCode()));
            return;
        }
        int transition = geofencingEvent.getGeofenceTransition();
        if (transition == Geofence.GEOFENCE_TRANSITION_ENTER || transition == Geofence.GEOFENCE_TRANSITION_EXIT) {
            for (Geofence geofence : geofencingEvent.getTriggeringGeofences()) {
                new GeofenceOperation().updateGeofenceInOutTime(geofence.getRequestId(),
                        transition == Geofence.GEOFENCE_TRANSITION_ENTER ? 1 : 2);
            }
        }
    }
}
