/*
 * Opens a route information page in a WebView for the bus id passed in the intent. A progress
 * overlay is shown from the start of each page load until it finishes. Back, and the action bar's
 * up button, first step back through the WebView's history before leaving the activity.
 */
package com.rallevio.gyeonggi.bus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;

public class RealTimeBusAct extends BaseAct {
	
	WebView wvBusWeb;
	ImageView ivRefresh;
	String busNo, busstopNo;
	int busId;
	LinearLayout llProgressLayout;
	
	@Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.real_time_bus_act);
        
        ActionBar actionBar = getSupportActionBar ();
        actionBar.setBackgroundDrawable (new ColorDrawable (0xFF3D6DC6));
        actionBar.setDisplayHomeAsUpEnabled (true);
        actionBar.setTitle("실시간 버스 정보");
        
        Intent intent = getIntent ();
        busNo = intent.getStringExtra ("BUS_NO");
        // Defaults to 0 if the extra is missing, which still loads the page with routeId=0.
        busId = intent.getIntExtra ("BUS_ID", 0);
        busstopNo = intent.getStringExtra ("BUSSTOP_NO");
        
        wvBusWeb = findViewById (R.id.wv_bus_web);
        
        wvBusWeb.getSettings ().setJavaScriptEnabled (true);
        wvBusWeb.getSettings ().setLoadWithOverviewMode (true);
        wvBusWeb.getSettings ().setBuiltInZoomControls (true);
        // A scale of 1 percent, together with overview mode and a wide viewport, lets the page
        // open zoomed out to fit its width.
        wvBusWeb.setInitialScale (1);
        wvBusWeb.getSettings ().setLoadWithOverviewMode (true);
        wvBusWeb.getSettings ().setUseWideViewPort (true);
        
        // Setting a client keeps links inside this WebView and drives the overlay from page start
        // and finish.
        wvBusWeb.setWebViewClient (new WebViewClient () {
        	ProgressDialog progress = new ProgressDialog (RealTimeBusAct.this);

        	public void onPageStarted (WebView view, String url, Bitmap favicon) {
        		llProgressLayout.setVisibility(View.VISIBLE);
        		super.onPageStarted (view, url, favicon);
        	}
        	
        	public void onPageFinished (WebView view, String url) {
        		llProgressLayout.setVisibility(View.GONE);
        		super.onPageFinished (view, url);
        	}
        });
        
        // Assigned after the client is set but before loadUrl, so the page callbacks find it
        // non-null.
        llProgressLayout = findViewById (R.id.ll_progress_layout);
        llProgressLayout.setVisibility(View.VISIBLE);
        
        loadRealTimeBusWeb ();
	}
	
	@Override
	public void onBackPressed () {
		// Pages opened inside the WebView are undone one at a time; the activity closes only when
		// there is no earlier page.
		if (wvBusWeb.copyBackForwardList().getCurrentIndex() > 0 || wvBusWeb.canGoBack()) {
			wvBusWeb.goBack();
		} else {
			super.onBackPressed();
		}
	}
	
	@Override
    public boolean onOptionsItemSelected (MenuItem item) {
		if (item.getItemId () == android.R.id.home) {
			// Up behaves like back, so it also walks the web history first; super is still called
			// afterwards.
			onBackPressed ();
		}
		return super.onOptionsItemSelected(item);
	}
	
	public void loadRealTimeBusWeb () {
		// The route id is the only value from the intent used in the request.
		wvBusWeb.loadUrl("http://m.gbis.go.kr/jsp/routeInfo.jsp?turnSeq=1&routeId=" + busId);
	}
}
