/*
 * Shows live bus arrivals for one stop given by intent extras, and lets the user star routes,
 * switch the sort order, refresh, bookmark the stop or open it on a map. runBusArrivalInfo fetches
 * arrivals on a worker thread through GbisHelper, marks starred routes from ConfHelper, stores the
 * result in busArrivalList and posts a message. handler then sorts that list by the checkbox state
 * and installs a new BusArrivalAdapter. The progress layout stays visible from the start of each
 * load until handler runs, and the refresh menu and sort toggle check it so loads do not overlap.
 */
package com.rallevio.gyeonggi.bus;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.rallevio.gyeonggi.bus.bean.ArrivalVo;
import com.rallevio.gyeonggi.bus.helper.ADHelper;
import com.rallevio.gyeonggi.bus.helper.ConfHelper;
import com.rallevio.gyeonggi.bus.helper.GbisHelper;
import com.rallevio.gyeonggi.bus.util.BusArrival_BusNoSort;
import com.rallevio.gyeonggi.bus.util.BusArrival_TimeSort;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class BusStopAct extends BaseAct implements CompoundButton.OnCheckedChangeListener {
	public static String BUS_ARRIVE_TYPE = "BUS_ARRIVE";
	public static String ERROR = "ERROR";
	public static String TYPE = "TYPE";

	View selTimeView;
	String busstopNm;
	String busstopNo;
	String busstopId;
	double lat;
	double lon;

	LinearLayout llBookmarkLayout;
	LinearLayout llProgressLayout;

	ImageView ivRefreshIcon;
	CheckBox chArrivalSort;
	/**
	 * Mirrors the sort checkbox and is saved through ConfHelper, but sorting reads
	 * chArrivalSort.isChecked() directly.
	 */
	boolean isArrivalSort;

	TextView tvBusstopNm;
	TextView tvBusstopNo;

	ArrayList<ArrivalVo> busArrivalList;
	ListView lvBusArrival;

	/**
	 * Index of the first visible row, captured before each load and restored after it; -1 until
	 * the first load.
	 */
	int position = -1;
	int arrivalCount = 0;

	HashMap<String,Object> dataHash = new HashMap<>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.busstop);

		Intent intent = getIntent();
		busstopNm = intent.getStringExtra("BUSSTOP_NM");
		busstopNo = intent.getStringExtra("BUSSTOP_NO");
		busstopId = intent.getStringExtra("BUSSTOP_ID");
		// -1 is the default for a missing coordinate, and the map menu item treats any negative
		// value as unknown.
		lat = intent.getDoubleExtra("LAT", -1);
		lon = intent.getDoubleExtra("LON", -1);

		ActionBar actionBar = getSupportActionBar();

		actionBar.setBackgroundDrawable(new ColorDrawable(0xFF3D6DC6));

		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setTitle(busstopNm);
		actionBar.setSubtitle(String.valueOf(busstopNo));

		lvBusArrival = findViewById(R.id.lv_bus_arrival);
		lvBusArrival.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// Reads from the adapter's own list, so pos matches the order currently shown
				// rather than the fetch order.
				ArrivalVo vo = ((BusArrivalAdapter) lvBusArrival.getAdapter()).items.get(pos);
				// Rows without a positive bus id are ignored and open no real-time screen.
				if(vo.busId <= 0) {
					return;
				}
				Intent intent = new Intent(BusStopAct.this, RealTimeBusAct.class);
				intent.putExtra("BUS_NO", vo.no);
				intent.putExtra("BUS_ID", vo.busId);
				intent.putExtra("BUSSTOP_NO", busstopNo);
				setResult(RESULT_OK, intent);
				startActivity(intent);
			}
		});

		ivRefreshIcon = findViewById(R.id.iv_refresh_icon);
		ivRefreshIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				runBusArrivalInfo();
			}
		});

		llBookmarkLayout = findViewById(R.id.ll_bookmark_layout);
		llProgressLayout = findViewById(R.id.ll_progress_layout);

		// The checkbox is restored before its listener is attached, so this setChecked does not
		// start a second load on top of the one below.
		isArrivalSort = ConfHelper.isArrivalSort(this);
		chArrivalSort = findViewById(R.id.ch_arrival_sort);
		chArrivalSort.setChecked(isArrivalSort);
		chArrivalSort.setOnCheckedChangeListener(this);

		runBusArrivalInfo();

		ADHelper.settingAd(this);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_busstop, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == android.R.id.home) {
			onBackPressed();
		} else if (id == R.id.menu_bookmark) {
			Intent intent = new Intent(BusStopAct.this, CreateModifyBookmarkAct.class);
			intent.putExtra("BUSSTOP_NM", busstopNm);
			intent.putExtra("BUSSTOP_NO", busstopNo);
			intent.putExtra("BUSSTOP_ID", busstopId);
			intent.putExtra("LAT", lat);
			intent.putExtra("LON", lon);
			setResult(RESULT_OK, intent);
			startActivity(intent);
			return true;
		} else if (id == R.id.menu_map) {
			// No map without a known location
			if(lat < 0 || lon < 0) {
				return true;
			}
			Intent intent = new Intent(BusStopAct.this, MapFragAct.class);
			intent.putExtra("BUSSTOP_NM", busstopNm);
			intent.putExtra("BUSSTOP_NO", busstopNo);
			intent.putExtra("BUSSTOP_ID", busstopId);
			intent.putExtra("LAT", lat);
			intent.putExtra("LON", lon);
			setResult(RESULT_OK, intent);
			startActivity(intent);
			return true;
		} else if (id == R.id.menu_refresh) {
			// Returning false while a load is running means a repeated tap starts no second worker
			// thread.
			if(llProgressLayout.getVisibility() == View.VISIBLE) {
				return false;
			}
			runBusArrivalInfo();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	public void runBusArrivalInfo() {
		// Shown first so onOptionsItemSelected and onCheckedChanged see a load in progress until
		// handler hides it.
		llProgressLayout.setVisibility(View.VISIBLE);

		// Saved on the UI thread before the adapter is replaced, so handler can scroll back to the
		// same row instead of the top.
		position = lvBusArrival.getFirstVisiblePosition();

		Thread t = new Thread() {
			public void run() {

				ArrayList<String> starBusNoList = ConfHelper.getStarBusNoList(BusStopAct.this);
				try {
					// Filled in a list of its own first, so a sort of the shown list meanwhile
					// (a star tapped) never meets this loop.
					ArrayList<ArrivalVo> list = GbisHelper.getBusArrivalInfoFromWeb(busstopId);

					for (ArrivalVo vo : list) {
						// A route is starred when its number appears in the saved list, so
						// duplicates of one number all get the same star state.
						if (starBusNoList.contains(vo.no)) {
							vo.isStar = true;
						} else {
							vo.isStar = false;
						}
					}
					// Assigned only after every item is marked, and before the message is sent, so
					// handler never sees a half-marked list.
					busArrivalList = list;

					Message msg = handler.obtainMessage();
					msg.what = 1;
					handler.sendMessage(msg);
				} catch (Exception e) {
					Message msg = handler.obtainMessage();
					msg.what = -1;
					handler.sendMessage(msg);
				}
			}
		};
		t.start();
	}

	/**
	 * Created with the no-argument constructor while the activity is constructed, so it runs on
	 * the main thread and may touch views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				Toast.makeText(getApplicationContext(), getString(R.string.error_msg), Toast.LENGTH_LONG).show();
				llProgressLayout.setVisibility(View.GONE);
				chArrivalSort.setEnabled(true);
			} else if (msg.what == 1) {
				// Checked box sorts with BusArrival_TimeSort, unchecked with BusArrival_BusNoSort;
				// a fresh adapter is set each time.
				if(chArrivalSort.isChecked()) {
					Collections.sort(busArrivalList, new BusArrival_TimeSort());
				} else {
					Collections.sort(busArrivalList, new BusArrival_BusNoSort());
				}

				lvBusArrival.setAdapter(new BusArrivalAdapter(BusStopAct.this, 0, busArrivalList));
				lvBusArrival.setSelection(position);
			} else if(msg.what == 2) {
				((BusArrivalAdapter) lvBusArrival.getAdapter()).notifyDataSetChanged();
			}

			// Reached for every message kind, ending the in-progress state that blocks refresh and
			// sort changes.
			llProgressLayout.setVisibility(View.GONE);
		}
	};

	/**
	 * Re-sorts the list already in memory and rebuilds the adapter without a network call; used
	 * after a star is toggled.
	 */
	private void reloadBusArrivalInfo() {
		try {
			if (chArrivalSort.isChecked()) {
				Collections.sort(busArrivalList, new BusArrival_TimeSort());
			} else {
				Collections.sort(busArrivalList, new BusArrival_BusNoSort());
			}
		} catch(Exception e) {

		}
		lvBusArrival.setAdapter(new BusArrivalAdapter(this, 0, busArrivalList));
	}

	private class BusArrivalAdapter extends ArrayAdapter<ArrivalVo> {
		public ArrayList<ArrivalVo> items;
		
		public BusArrivalAdapter(Context context, int textViewResourceId, ArrayList<ArrivalVo> items) {
	        super(context, textViewResourceId, items);
	        // Kept so the click listener can read rows in the same sorted order the adapter shows.
	        this.items = items;
		}

	    public View getView(int position, View convertView, ViewGroup parent) {
	    	LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	// A new row view is inflated on every call and convertView is not reused, so a view
	    	// hidden for one row never carries over to another.
	    	View v = vi.inflate(R.layout.list_item_bus_arrival, null);

            if(items.size() < position) {
				return null;
			}

            final ArrivalVo vo = items.get(position);

            TextView tvNo = v.findViewById(R.id.tv_no);
            tvNo.setText(vo.no + "번");
			tvNo.setContentDescription(vo.no + "번");

            TextView tvDirLocation = v.findViewById(R.id.tv_dir_location);
            tvDirLocation.setText(vo.dirLocation == null ? "" : vo.dirLocation + " 방면");

			ImageView ivStar = v.findViewById(R.id.iv_star);
			if (vo.isStar) {
				ivStar.setImageResource(R.drawable.star_green);
			} else {
				ivStar.setImageResource(R.drawable.star_gray);
			}
			ivStar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Flips the star on the shared item and saves or removes the route number,
					// then re-sorts so the new state shows at once.
					if (vo.isStar) {
						vo.isStar = false;
						ConfHelper.removeStarBusNoList(BusStopAct.this, vo.no);
					} else {
						vo.isStar = true;
						ConfHelper.saveStarBusNoList(BusStopAct.this, vo.no);
					}

					reloadBusArrivalInfo();
				}
			});

            ImageView ivBusArrival1 = v.findViewById(R.id.iv_bus_arrival1);
            TextView tvBusArrival1 = v.findViewById(R.id.tv_bus_arrival1);
            TextView tvBusstopArrival1 = v.findViewById(R.id.tv_busstop_arrival1);

			// An empty or null first arrival gets a gray icon and a no-information text instead of
			// being hidden.
			if(vo.arrivalTime1 != null && !"".equals(vo.arrivalTime1)) {
				// Defaults to 5 when the text is not a number: "abc" stays 5, gets the blue icon
				// and reads "abc분후 도착예정".
				int minutes = 5;
				try {
					minutes = Integer.parseInt(vo.arrivalTime1);
				} catch(Exception e){
				}
				// Icon color by minutes, for example 3 gives blue, 8 green and 12 red; 2 or less
				// also switches the text to "곧도착".
				if(minutes <= 5) {
					ivBusArrival1.setImageDrawable(getResources().getDrawable(R.drawable.bus_blue));
				} else if(minutes <= 10) {
					ivBusArrival1.setImageDrawable(getResources().getDrawable(R.drawable.bus_green));
				} else {
					ivBusArrival1.setImageDrawable(getResources().getDrawable(R.drawable.bus_red));
				}

				if(minutes <= 2) {
					tvBusArrival1.setText("곧도착");
				} else {
					tvBusArrival1.setText(vo.arrivalTime1 + "분후 도착예정");
				}
				// The seat count is appended after either text, so "7" becomes "7분후 도착예정" followed
				// by seatCnt1.
				tvBusArrival1.setText(tvBusArrival1.getText() + vo.seatCnt1);

				tvBusstopArrival1.setText(vo.locationNo1 + " 정류소 전");
			} else {
				ivBusArrival1.setImageDrawable(getResources().getDrawable(R.drawable.bus_gray));
				tvBusArrival1.setText("도착정보 없음");
				tvBusstopArrival1.setText("");
			}

			ImageView ivBusArrival2 = v.findViewById(R.id.iv_bus_arrival2);
			TextView tvBusArrival2 = v.findViewById(R.id.tv_bus_arrival2);
			TextView tvBusstopArrival2 = v.findViewById(R.id.tv_busstop_arrival2);

			if(vo.arrivalTime2 != null && !"".equals(vo.arrivalTime2)) {
				int minutes = 5;
				try {
					minutes = Integer.parseInt(vo.arrivalTime2);
				} catch(Exception e){
				}
				if(minutes <= 5) {
					ivBusArrival2.setImageDrawable(getResources().getDrawable(R.drawable.bus_blue));
				} else if(minutes <= 10) {
					ivBusArrival2.setImageDrawable(getResources().getDrawable(R.drawable.bus_green));
				} else {
					ivBusArrival2.setImageDrawable(getResources().getDrawable(R.drawable.bus_red));
				}

				if(minutes <= 2) {
					tvBusArrival2.setText("곧도착");
				} else {
					tvBusArrival2.setText(vo.arrivalTime2 + "분후 도착예정");
				}
				tvBusArrival2.setText(tvBusArrival2.getText() + vo.seatCnt2);
				tvBusstopArrival2.setText(vo.locationNo2 + " 정류소 전");
			} else {
				// Unlike the first arrival, a missing second arrival hides its three views
				// entirely.
				ivBusArrival2.setVisibility(View.GONE);
				tvBusArrival2.setVisibility(View.GONE);
				tvBusstopArrival2.setVisibility(View.GONE);
			}

	        return v;
	    }

	}

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		// Toggling during a load changes the checkbox, but nothing is saved and no new load
		// starts.
		if(llProgressLayout.getVisibility() == View.VISIBLE) {
			return;
		}

		isArrivalSort = isChecked;
		ConfHelper.saveArrivalSort(this, isChecked);

		// Reloads from the network rather than re-sorting locally, so the new order comes with
		// fresh data.
		runBusArrivalInfo();
	}
}
