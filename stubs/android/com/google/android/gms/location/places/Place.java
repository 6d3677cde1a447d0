/*
 * Stand-in for the Places API's Place (the place picker's result; not served in a version that
 * still has the picker): an address and its coordinates.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public class Place {

    private final CharSequence mAddress;
    private final LatLng mLatLng;

    public Place(CharSequence address, LatLng latLng) {
        mAddress = address;
        mLatLng = latLng;
    }

    public CharSequence getAddress() {
        return mAddress;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }
}
