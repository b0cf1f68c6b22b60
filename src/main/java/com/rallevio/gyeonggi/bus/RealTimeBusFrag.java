/*
 * A fragment form of the route page: it reads the bus id from the host activity's intent and loads
 * the same route information page in a WebView. A progress overlay covers each page load, and a
 * refresh icon reloads it. The inflated view is kept in rootView, so later onCreateView calls
 * return the same WebView without setting it up or loading it again.
 */
package com.rallevio.gyeonggi.bus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

public class RealTimeBusFrag extends Fragment {
	
	WebView wvBusWeb;
	ImageView ivRefresh;
	String busNo, busstopNo;
	int busId;
	LinearLayout llProgressLayout;
	View rootView;
	
	@SuppressWarnings ("deprecation")
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the first call inflates and loads; after that the kept view and its loaded page are
		// returned as they are.
		if (rootView == null) {
			rootView = inflater.inflate (R.layout.real_time_bus, container, false);
			// Extras come from the hosting activity's intent, not from fragment arguments.
			Intent intent = getActivity ().getIntent ();
			busNo = intent.getStringExtra ("BUS_NO");
			// A missing extra gives 0, which is placed unchanged into the routeId parameter.
			busId = intent.getIntExtra ("BUS_ID", 0);
			busstopNo = intent.getStringExtra ("BUSSTOP_NO");
			
			wvBusWeb = rootView.findViewById (R.id.wv_bus_web);
			
			wvBusWeb.getSettings ().setJavaScriptEnabled (true);
			wvBusWeb.getSettings ().setLoadWithOverviewMode (true);
			wvBusWeb.getSettings ().setBuiltInZoomControls (true);
			wvBusWeb.setInitialScale (1);
			wvBusWeb.getSettings ().setLoadWithOverviewMode (true);
			wvBusWeb.getSettings ().setUseWideViewPort (true);
			
			// The client keeps navigation inside this WebView and shows the overlay while a page
			// loads.
			wvBusWeb.setWebViewClient (new WebViewClient () {
				ProgressDialog progress = new ProgressDialog (getActivity());
				
				public void onPageStarted (WebView view, String url, Bitmap favicon) {
					llProgressLayout.setVisibility(View.VISIBLE);
					super.onPageStarted (view, url, favicon);
				}
				
				public void onPageFinished (WebView view, String url) {
					llProgressLayout.setVisibility(View.GONE);
					super.onPageFinished (view, url);
				}
			});
			
			ivRefresh = rootView.findViewById (R.id.iv_refresh_icon);
			// Reloads the route page for the same bus id; the overlay reappears through
			// onPageStarted.
			ivRefresh.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					loadRealTimeBusWeb();
				}
			});
			
			// Assigned before the first loadUrl below, so the page callbacks can use it.
			llProgressLayout = rootView.findViewById (R.id.ll_progress_layout);
			llProgressLayout.setVisibility(View.VISIBLE);
			
			loadRealTimeBusWeb ();
		}
		return rootView;
	}
	
	/**
	 * The page is chosen only by busId; busNo and busstopNo are read but not part of the request.
	 */
	public void loadRealTimeBusWeb () {
		wvBusWeb.loadUrl("http://m.gbis.go.kr/jsp/routeInfo.jsp?turnSeq=1&routeId=" + busId);
	}
}
