/*
 * STAND-IN for Google Play services maps, a host program on the device that is not rebuilt here.
 * Only the members the app calls; see MapFragment.
 */
package com.google.android.gms.maps.model;

import android.view.View;

public final class Marker {
    private final View infoWindow;

    /** infoWindow: the view GoogleMap shows for this marker's info window. */
    public Marker(View infoWindow) {
        this.infoWindow = infoWindow;
    }

    public void showInfoWindow() {
        infoWindow.setVisibility(View.VISIBLE);
    }
}
