/*
 * Shows one bus stop, passed in through intent extras, as a marker on a Google map, and opens
 * BusStopAct for that stop when its info window is tapped. The map arrives asynchronously, so the
 * googleMap field stays null until onMapReady runs, and all map setup, including the camera,
 * marker and click handler, happens inside that callback.
 */
package com.rallevio.gyeonggi.bus;

import android.app.FragmentManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.rallevio.gyeonggi.bus.helper.ADHelper;

public class MapFragAct extends BaseAct {
	public static String TYPE = "TYPE";
	public static String TYPE_ARRIVAL = "ARRIVAL";
	public static String TYPE_LOCATION = "LOCATION";
	
	LinearLayout llProgressLayout;
	
	GoogleMap googleMap;
	
	double lat, lon;
	String busstopId, busstopNm, busstopNo;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.map_frag);
		
		Intent intent = getIntent();
		busstopNm = intent.getStringExtra("BUSSTOP_NM");
		busstopNo = intent.getStringExtra("BUSSTOP_NO");
		busstopId = intent.getStringExtra("BUSSTOP_ID");
		// Missing coordinates default to -1.0, and the camera and marker then use that value as
		// is.
		lat = intent.getDoubleExtra("LAT", -1.0);
		lon = intent.getDoubleExtra("LON", -1.0);
		
		// Set ActionBar
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setBackgroundDrawable(new ColorDrawable(0xFF3D6DC6));
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(busstopNm);
		actionBar.setSubtitle(String.valueOf(busstopNo));
		
		// Map View
		FragmentManager fragmentManager = getFragmentManager();
		MapFragment mapFragment = (MapFragment) fragmentManager.findFragmentById(R.id.mapview);
		mapFragment.getMapAsync(new OnMapReadyCallback() {
		    @Override
		    public void onMapReady(GoogleMap googlemap) {
		    	googleMap = googlemap;
		    	googleMap.getUiSettings().setZoomControlsEnabled(true);
		    	googleMap.getUiSettings().setRotateGesturesEnabled(false);
		    	// This first camera move is replaced by the one after the listener setup, so the
		    	// map ends centred on the stop at zoom 18.
		    	googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(35.179559, 129.0734475), 18.0f));
		    	googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
					@Override
					public void onInfoWindowClick(Marker marker) {
						// Forwards the same name, number and id extras this screen received, both
						// as its result and as the start of the stop screen.
						Intent intent = new Intent(MapFragAct.this, BusStopAct.class);
						intent.putExtra("BUSSTOP_NM", busstopNm);
						intent.putExtra("BUSSTOP_NO", busstopNo);
						intent.putExtra("BUSSTOP_ID", busstopId);
						setResult(RESULT_OK, intent);
						startActivity(intent);
					}
				});
		    	googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), 18.0f));
				// anchor(0.5, 0.5) centres the icon on the stop's point rather than its bottom
				// edge, and showInfoWindow opens the name and number bubble at once so it can be
				// tapped.
				googleMap.addMarker(new MarkerOptions().position(new LatLng(lat, lon)).title(busstopNm).snippet(String.valueOf(busstopNo)).anchor(0.5f, 0.5f).icon(BitmapDescriptorFactory.fromResource(R.drawable.bus_red_20))).showInfoWindow();
		    }
		});
		
		// ad setting
		ADHelper.settingAd(this);
	}

	//******************************************************************************
	// Menu
	//******************************************************************************
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case android.R.id.home:
			// Up in the action bar behaves like the back key.
			onBackPressed();
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
}
