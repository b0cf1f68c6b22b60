/*
 * STAND-IN for Google Play services maps, a host program on the device that is not rebuilt here.
 * Only the members the app calls; see MapFragment.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Keeps the camera, the markers and the info-window listener, and shows them in the panel of its
 * MapFragment.
 */
public final class GoogleMap {
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final LinearLayout view;
    private final TextView cameraText;
    private final UiSettings uiSettings = new UiSettings();
    private OnInfoWindowClickListener infoWindowClickListener;

    GoogleMap(LinearLayout view) {
        this.view = view;
        cameraText = new TextView(view.getContext());
        cameraText.setPadding(16, 16, 16, 16);
        view.addView(cameraText);
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        cameraText.setText("지도 중심 " + update.target.latitude + ", " + update.target.longitude + " (줌 " + update.zoom + ")");
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    /** Adds the marker's icon and its info window (hidden until showInfoWindow). */
    public Marker addMarker(MarkerOptions options) {
        LinearLayout row = new LinearLayout(view.getContext());
        ImageView icon = new ImageView(view.getContext());
        if (options.getIcon() != null) icon.setImageResource(options.getIcon().resourceId);
        row.addView(icon);
        TextView infoWindow = new TextView(view.getContext());
        infoWindow.setBackgroundColor(Color.WHITE);
        infoWindow.setTextColor(Color.BLACK);
        infoWindow.setPadding(16, 8, 16, 8);
        infoWindow.setText(options.getSnippet() == null ? options.getTitle() : options.getTitle() + "\n" + options.getSnippet());
        infoWindow.setVisibility(View.GONE);
        row.addView(infoWindow);
        view.addView(row);
        final Marker marker = new Marker(infoWindow);
        infoWindow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) infoWindowClickListener.onInfoWindowClick(marker);
            }
        });
        return marker;
    }
}
