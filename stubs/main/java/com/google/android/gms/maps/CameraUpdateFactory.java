/*
 * STAND-IN for Google Play services maps, a host program on the device that is not rebuilt here.
 * Only the members the app calls; see MapFragment.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
