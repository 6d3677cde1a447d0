package com.dalrodor.parentalcontrol.model.entity;

import com.google.android.gms.maps.model.LatLng;

/**
 * A geofence the parent set for a child, with the child's last in and out times.
 */
public class GeofenceObj {
    private int objectId;
    private String geofenceName;
    private String address;
    private LatLng destination;
    private int childObjectId;
    private int parentObjectId;
    private boolean enable;
    private String inTime;
    private String outTime;

    public int getObjectId() {
        return objectId;
    }

    public void setObjectId(int objectId) {
        this.objectId = objectId;
    }

    public String getGeofenceName() {
        return geofenceName;
    }

    public void setGeofenceName(String geofenceName) {
        this.geofenceName = geofenceName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public LatLng getDestination() {
        return destination;
    }

    public void setDestination(LatLng destination) {
        this.destination = destination;
    }

    public int getChildObjectId() {
        return childObjectId;
    }

    public void setChildObjectId(int childObjectId) {
        this.childObjectId = childObjectId;
    }

    public int getParentObjectId() {
        return parentObjectId;
    }

    public void setParentObjectId(int parentObjectId) {
        this.parentObjectId = parentObjectId;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getInTime() {
        return inTime;
    }

    public void setInTime(String inTime) {
        this.inTime = inTime;
    }

    public String getOutTime() {
        return outTime;
    }

    public void setOutTime(String outTime) {
        this.outTime = outTime;
    }
}
