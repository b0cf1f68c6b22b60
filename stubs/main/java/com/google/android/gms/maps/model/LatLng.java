/*
 * STAND-IN for Google Play services maps, a host program on the device that is not rebuilt here.
 * Only the members the app calls; see MapFragment.
 */
package com.google.android.gms.maps.model;

public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
