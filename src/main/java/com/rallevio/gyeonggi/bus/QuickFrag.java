/*
 * Shows live bus arrivals for the one bookmarked stop marked as current and lets the user star
 * buses, change the sort order or open a bus's route page. loadQuick reads the current bookmark
 * from the database and starts a background thread. That thread fetches arrivals from the web,
 * marks starred bus numbers and posts a message to the handler: what 0 means no bookmark, 1 means
 * success and -1 means failure. The handler sorts by time or by bus number according to the
 * checkbox, fills the list and restores the earlier scroll position. Star taps are saved through
 * ConfHelper and re-sort the list in place without fetching again.
 */
package com.rallevio.gyeonggi.bus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.rallevio.gyeonggi.bus.bean.ArrivalVo;
import com.rallevio.gyeonggi.bus.bean.BookmarkVo;
import com.rallevio.gyeonggi.bus.helper.ConfHelper;
import com.rallevio.gyeonggi.bus.helper.DatabaseHelper;
import com.rallevio.gyeonggi.bus.helper.GbisHelper;
import com.rallevio.gyeonggi.bus.util.BusArrival_BusNoSort;
import com.rallevio.gyeonggi.bus.util.BusArrival_TimeSort;

import java.util.ArrayList;
import java.util.Collections;

public class QuickFrag extends Fragment implements CompoundButton.OnCheckedChangeListener {

	RelativeLayout rlQuick;
	TextView tvBusstopNm;
	ListView lvQuick;
	ScrollView svQuickDesc;
	ImageView ivRefreshIcon;
	LinearLayout llProgressLayout;
	CheckBox chArrivalSort;
	BookmarkVo bookmarkVo;
	int busstopNo;
	boolean isArrivalSort;
	/**
	 * Row to scroll back to after a reload; -1 skips setSelection, so the first load opens at the
	 * top.
	 */
	int position = -1;
	ArrayList<ArrivalVo> busArrivalList = new ArrayList<ArrivalVo>();
	/**
	 * Static, so it is shared by every instance; the handler clears it after the first message of
	 * any kind.
	 */
	public static boolean isFirstLoad = true;
	
	public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate (R.layout.frag_quick, container, false);
		// The saved sort preference is applied with setChecked before the listener is attached, so
		// restoring it does not fire onCheckedChanged, which reads lvQuick before lvQuick is
		// assigned.
		isArrivalSort = ConfHelper.isArrivalSort(getActivity());
		chArrivalSort = v.findViewById(R.id.ch_arrival_sort);
		chArrivalSort.setChecked(isArrivalSort);
		chArrivalSort.setOnCheckedChangeListener(this);
		rlQuick = v.findViewById(R.id.rl_quick);
		tvBusstopNm = v.findViewById (R.id.tv_busstop_nm);
		lvQuick = v.findViewById (R.id.lv_quick);
		lvQuick.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick (AdapterView<?> adapterView, View v, int position, long id) {
				// Rows are read from the adapter's own list, which is the list that was sorted, so
				// the clicked position matches what is shown.
				QuickAdapter adapter = (QuickAdapter)lvQuick.getAdapter();
				ArrivalVo busArrivalVo = adapter.items.get(position);
				// A busId of zero or less has no route page to open, so the tap is ignored.
				if (busArrivalVo.busId <= 0) return;
				Intent intent = new Intent (getActivity (), RealTimeBusAct.class);
				intent.putExtra("BUS_NO", busArrivalVo.no);
				intent.putExtra("BUS_ID", busArrivalVo.busId);
				// Integer.parseInt throws NumberFormatException if the bookmark's stop number is
				// not numeric.
				intent.putExtra("BUSSTOP_NO", Integer.parseInt (bookmarkVo.busstopNo));
				getActivity ().setResult (Activity.RESULT_OK, intent);
				getActivity ().startActivity (intent);				
			}
		});
		ivRefreshIcon = v.findViewById (R.id.iv_refresh_icon);
		ivRefreshIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick (View v) {
				loadQuick ();
			}
		});
		svQuickDesc = v.findViewById (R.id.sv_quick_desc);
		llProgressLayout = v.findViewById (R.id.ll_progress_layout);
		loadQuick ();
		return v;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// While the arrival list is hidden, a toggle is neither saved nor reloaded. The handler
		// still sorts by chArrivalSort.isChecked(), not by isArrivalSort.
		if (lvQuick.getVisibility() != View.VISIBLE) return;
		isArrivalSort = isChecked;
		loadQuick ();
		ConfHelper.saveArrivalSort(getActivity(), isArrivalSort);
	}
	
	public void loadQuick () {
		// The progress overlay is hidden again by the handler after any message.
		llProgressLayout.setVisibility(View.VISIBLE);
		if (busArrivalList == null) {
			position = 0;
		} else if (busArrivalList.size() > 0) {
			position = lvQuick.getFirstVisiblePosition();
			
		}
		final ArrayList<BookmarkVo> voList = DatabaseHelper.selectCurrentBookmark ();
		// With several current bookmarks, a warning is shown and only the first one is loaded.
		// With none, what 0 is posted and no thread is started.
		if (voList.size() > 1) {
			Toast.makeText (getActivity (), "퀵정보에 표시할 정류소가 2개이상입니다.\n정류소는 1개만 표시됩니다.", Toast.LENGTH_LONG).show ();
		} else if (voList.size () == 0) {
			Message msg = handler.obtainMessage ();
			msg.what = 0;
			handler.sendMessage(msg);
			return;
		}
		
		// The web request runs off the main thread; results reach the views only through handler
		// messages.
		Thread bgThread = new Thread () {
			@Override
			public void run () {
				ArrayList<String> starBusNoList = ConfHelper.getStarBusNoList(getActivity());
				try {
					// Stored in a field because the handler uses it for the title and the item
					// click uses its stop number.
					bookmarkVo = voList.get(0);
					// busArrivalList is replaced on the background thread once the stars are set,
					// so a sort on the main thread never meets the list being filled. The main
					// thread reads it only after the what 1 message arrives.
					ArrayList<ArrivalVo> list = GbisHelper.getBusArrivalInfoFromWeb(bookmarkVo.busstopId);
					// Each fetch returns new objects, so every entry gets its star flag set again
					// from the saved list of starred bus numbers.
					for (ArrivalVo vo : list) {
						if (starBusNoList.contains(vo.no)) {
							vo.isStar = true;
						} else {
							vo.isStar = false;
						}
					}
					busArrivalList = list;
					Message msg = handler.obtainMessage ();
					msg.what = 1;
					handler.sendMessage(msg);					
				} catch (Exception e) {
					Message msg = handler.obtainMessage ();
					msg.what = -1;
					handler.sendMessage (msg);
				}
			}
		};
		bgThread.start();
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, and
	 * handleMessage runs on that thread, where the views are changed.
	 */
	Handler handler = new Handler() {
		public void handleMessage (android.os.Message msg) {
			if (msg.what == 0) {
				// Only on the first load with no current bookmark: if any bookmark exists at all,
				// the host MainAct switches to page index 3.
				if (isFirstLoad) {
					if (DatabaseHelper.selectBookmarkAll().size() > 0) {
						((MainAct) getActivity ()).setCurrentItem (3);
					}
				}
			} else if (msg.what == 1) {
				// An empty result hides the list and shows the description scroll view instead.
				if (busArrivalList.size () > 0) {
					if (chArrivalSort.isChecked ()) {
						Collections.sort (busArrivalList, new BusArrival_TimeSort ());
					} else {
						Collections.sort (busArrivalList, new BusArrival_BusNoSort ());
					}
					// Title shows as name followed by the stop number in parentheses.
					tvBusstopNm.setText(bookmarkVo.busstopNm + "(" + bookmarkVo.busstopNo + ")");
					lvQuick.setAdapter(new QuickAdapter(getActivity(), 0, busArrivalList));
					// Restores the row captured in loadQuick; -1 leaves the new list at its start.
					if (position >= 0) lvQuick.setSelection(position);
					rlQuick.setVisibility(View.VISIBLE);
					lvQuick.setVisibility(View.VISIBLE);
					svQuickDesc.setVisibility(View.GONE);
				} else {
					lvQuick.setVisibility (View.GONE);
					svQuickDesc.setVisibility (View.VISIBLE);
				}
				llProgressLayout.setVisibility(View.GONE);
			} else if (msg.what == 2) {
				// Redraws the existing adapter without building a new list.
				QuickAdapter adapter = (QuickAdapter)lvQuick.getAdapter();
				adapter.notifyDataSetChanged();
				lvQuick.setAdapter (adapter);
			}
			// Runs for every message, including -1 and 0, so the overlay never stays up.
			llProgressLayout.setVisibility(View.GONE);
			isFirstLoad = false;
		}
	};
	
	private class QuickAdapter extends ArrayAdapter<ArrivalVo> {
		/**
		 * Holds the same list passed to super, so the click handler can index rows by position.
		 */
		public ArrayList<ArrivalVo> items;
		
		public QuickAdapter (Context context, int textViewResourceId, ArrayList<ArrivalVo> items) {
			// Resource id 0 is passed because getView inflates its own row layout.
			super (context, textViewResourceId, items);
			this.items = items;
		}
		
		@Override
		public View getView (int position, View convertView, ViewGroup parent) {
			View v = convertView;
			// Recycled rows are reused, so every view below is set again for each item.
			if (v == null) {
				LayoutInflater vi = (LayoutInflater)getActivity ().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate (R.layout.list_item_bus_arrival, null);
			}

			final ArrivalVo vo = items.get (position);
			
			LinearLayout llBusSub = v.findViewById (R.id.ll_bus_arrival);
			llBusSub.setVisibility (View.VISIBLE);
			TextView tvNo = v.findViewById (R.id.tv_no);
			tvNo.setText (vo.no + "번");
			TextView tvDirLocation = v.findViewById (R.id.tv_dir_location);
			// A null direction shows nothing; otherwise the text is followed by " 방면".
			tvDirLocation.setText ((vo.dirLocation == null ? "" : vo.dirLocation + " 방면"));
			final ImageView ivStar = v.findViewById (R.id.iv_star);
			if (vo.isStar) {
				ivStar.setImageResource(R.drawable.star_green);
			} else {
				ivStar.setImageResource(R.drawable.star_gray);
			}
			
			ivStar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick (View v) {
					// Flips the flag on the shown object and updates the saved star list to match,
					// then re-sorts the current data without fetching again.
					if (vo.isStar) {
						vo.isStar = false;
						ConfHelper.removeStarBusNoList (getActivity (), vo.no);
					} else {
						vo.isStar = true;
						ConfHelper.saveStarBusNoList (getActivity (), vo.no);
					}
					
					reloadQuick ();
				}
			});			
			
			ImageView ivBusArrival1 = v.findViewById (R.id.iv_bus_arrival1);
			TextView tvBusArrival1 = v.findViewById (R.id.tv_bus_arrival1);
			TextView tvBusstopArrival1 = v.findViewById (R.id.tv_busstop_arrival1);
			if (vo.arrivalTime1 != null && !"".equals (vo.arrivalTime1)) {
				// An arrival time that will not parse keeps the default 5, so it gets the blue
				// icon and its raw text followed by "분후 도착예정". For example, "7" gives the green
				// icon (6 to 10) and "7분후 도착예정", "12" gives red, and "2" or less shows "곧도착".
				int minutes = 5;
				try {
					minutes = Integer.parseInt(vo.arrivalTime1);
				} catch (Exception e) {}
				if (minutes <= 5) {
					ivBusArrival1.setImageDrawable (getResources().getDrawable(R.drawable.bus_blue));
				} else if (minutes <= 10) {
					ivBusArrival1.setImageDrawable (getResources().getDrawable(R.drawable.bus_green));
				} else {
					ivBusArrival1.setImageDrawable (getResources().getDrawable(R.drawable.bus_red));
				}
				if (minutes <= 2) {
					tvBusArrival1.setText ("곧도착");
				} else {
					tvBusArrival1.setText (vo.arrivalTime1 + "분후 도착예정");
				}
				// The seat count text is appended directly after the arrival text, with no
				// separator.
				tvBusArrival1.setText (tvBusArrival1.getText () + vo.seatCnt1);
				tvBusstopArrival1.setText (vo.locationNo1 + " 정류소 전");
			} else {
				// The first arrival's views are never hidden, so a missing time shows the gray
				// icon and a placeholder instead.
				ivBusArrival1.setImageDrawable (getResources().getDrawable(R.drawable.bus_gray));
				tvBusArrival1.setText ("도착정보 없음");
				tvBusstopArrival1.setText ("");
			}
			
			ImageView ivBusArrival2 = v.findViewById (R.id.iv_bus_arrival2);
			TextView tvBusArrival2 = v.findViewById (R.id.tv_bus_arrival2);
			TextView tvBusstopArrival2 = v.findViewById (R.id.tv_busstop_arrival2);
			if (vo.arrivalTime2 != null && !"".equals (vo.arrivalTime2)) {
				// recycled rows may have these hidden from a previous item
				ivBusArrival2.setVisibility (View.VISIBLE);
				tvBusArrival2.setVisibility (View.VISIBLE);
				tvBusstopArrival2.setVisibility (View.VISIBLE);
				// Same thresholds and parse fallback as the first arrival.
				int minutes = 5;
				try {
					minutes = Integer.parseInt(vo.arrivalTime2);
				} catch (Exception e) {}
				if (minutes <= 5) {
					ivBusArrival2.setImageDrawable (getResources().getDrawable(R.drawable.bus_blue));
				} else if (minutes <= 10) {
					ivBusArrival2.setImageDrawable (getResources().getDrawable(R.drawable.bus_green));
				} else {
					ivBusArrival2.setImageDrawable (getResources().getDrawable(R.drawable.bus_red));
				}
				if (minutes <= 2) {
					tvBusArrival2.setText ("곧도착");
				} else {
					tvBusArrival2.setText (vo.arrivalTime2 + "분후 도착예정");
				}
				tvBusArrival2.setText (tvBusArrival2.getText () + vo.seatCnt2);
				tvBusstopArrival2.setText (vo.locationNo2 + " 정류소 전");
			} else {
				// With no second arrival, its three views are hidden; the branch above makes them
				// visible again when the row is reused.
				ivBusArrival2.setVisibility (View.GONE);
				tvBusArrival2.setVisibility (View.GONE);
				tvBusstopArrival2.setVisibility (View.GONE);
			}
			
			return v;
		}
	};
	
	private void reloadQuick () {
		try {
			// Sorts the list in place by the checkbox state. Any exception from sorting is
			// ignored, and the adapter is rebuilt with whatever order the list then has.
			if (chArrivalSort.isChecked ()) {
				Collections.sort (busArrivalList, new BusArrival_TimeSort ());
			} else {
				Collections.sort (busArrivalList, new BusArrival_BusNoSort ());
			}
		} catch (Exception e) {}
		lvQuick.setAdapter(new QuickAdapter(getActivity(), 0, busArrivalList));
	}
}
