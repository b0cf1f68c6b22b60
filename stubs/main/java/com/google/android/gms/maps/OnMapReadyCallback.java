/*
 * STAND-IN for Google Play services maps, a host program on the device that is not rebuilt here.
 * Only the members the app calls; see MapFragment.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
