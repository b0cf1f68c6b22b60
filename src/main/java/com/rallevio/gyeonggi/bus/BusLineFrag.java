/*
 * Shows a bus route as a two-column list of stops, where tapping a stop opens that stop's screen.
 * onCreateView reads the route and the stop to highlight from the host activity's intent, then
 * calls runSearch. runSearch fetches the route through GbisHelper on a worker thread and posts the
 * outcome to handler. On success the handler folds the flat stop list into side-by-side rows with
 * generateBusDoubleLine, binds them through BusDoubleLineAdapter and scrolls to the kept or
 * highlighted row; on failure it shows a toast. The refresh icon repeats the same fetch.
 */
package com.rallevio.gyeonggi.bus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.rallevio.gyeonggi.bus.bean.BusDoubleLineVo;
import com.rallevio.gyeonggi.bus.bean.BusLineVo;
import com.rallevio.gyeonggi.bus.helper.GbisHelper;

import java.util.ArrayList;

public class BusLineFrag extends Fragment {

	/**
	 * Cached so that only the first onCreateView call inflates the layout and starts a fetch;
	 * later calls return the same view as it stands.
	 */
	View rootView;

    String busNo;
    int busId;
    /**
     * Stop number to highlight and scroll to, matched against each stop's mId; -1 when the intent
     * has no BUSSTOP_NO.
     */
    int busstopNo;
    ListView lvBusLine;
    ImageView ivRefreshIcon;

    LinearLayout llProgressLayout;

    ArrayList<BusLineVo> busLineList;
    ArrayList<BusDoubleLineVo> busDoubleLineList;

    /**
     * First visible row, captured before each fetch so that a refresh keeps the user's scroll
     * place.
     */
    int position = -1;
    /**
     * Index of the row that holds busstopNo in either column; it is only set when a match is
     * found.
     */
    int selPosition = -1;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.bus_line, container, false);

			Intent intent = getActivity().getIntent();
			busNo = intent.getStringExtra("BUS_NO");
			busId = intent.getIntExtra("BUS_ID", -1);
			busstopNo = intent.getIntExtra("BUSSTOP_NO", -1);

			lvBusLine = rootView.findViewById(R.id.lv_bus_line);
			
			ivRefreshIcon = rootView.findViewById(R.id.iv_refresh_icon);
			ivRefreshIcon.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					runSearch();
				}
			});
			llProgressLayout = rootView.findViewById(R.id.ll_progress_layout);

			runSearch();
		}

		return rootView;
	}
	
	private void runSearch() {
		llProgressLayout.setVisibility(View.VISIBLE);
		
		// Read on the UI thread before the worker starts, because the worker must not touch views.
		position = lvBusLine.getFirstVisiblePosition();
		
		Thread thread = new Thread() {
			public void run() {
				try {
					// Written on the worker and read by handler only after the message arrives, so
					// the message is what hands the list over.
					busLineList = GbisHelper.getBusLine(busId);
					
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

		thread.start();
	}

	/**
	 * A Handler built with no Looper argument runs handleMessage on the thread that created the
	 * fragment, which is where views may be changed.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The adapter and the toast need the activity; once the fragment has left it, the
			// answer is dropped.
			if (getActivity() == null) return;
			if (msg.what == 1) {
				// An empty route binds nothing, so any earlier adapter stays in place; only the
				// progress layout is hidden.
				if (busLineList.size() > 0) {
					busDoubleLineList = generateBusDoubleLine(busLineList);

                    // Takes the first row whose left or right stop carries busstopNo.
                    for (BusDoubleLineVo vo : busDoubleLineList) {
                        if (busstopNo == vo.busLineVo1.mId) {
                            selPosition = busDoubleLineList.indexOf(vo);
                            break;
                        } else if (busstopNo == vo.busLineVo2.mId) {
                            selPosition = busDoubleLineList.indexOf(vo);
                            break;
                        }
                    }
					
					lvBusLine.setAdapter(new BusDoubleLineAdapter(getActivity(), 0, busDoubleLineList));
					
					// A kept scroll position wins over jumping to the highlighted stop; row 0
					// needs no setSelection, since a new list starts there.
					if (position > 0) {
						lvBusLine.setSelection(position);
					}
					else if (selPosition > 0) {
						lvBusLine.setSelection(selPosition);
					}
				}
			} else {
				Toast.makeText(getActivity(), getString(R.string.error_msg), Toast.LENGTH_LONG).show();
			}

			// Runs after both success and failure.
			llProgressLayout.setVisibility(View.GONE);
		}
	};

    // Splits the route into its two halves and pairs the stops side by side, aligning rows on matching stop names
    private ArrayList<BusDoubleLineVo> generateBusDoubleLine(ArrayList<BusLineVo> busLineList) {

        ArrayList<BusDoubleLineVo> busDoubleLineList = new ArrayList<BusDoubleLineVo>();

        ArrayList<BusLineVo> busline1 = new ArrayList<BusLineVo>();
        ArrayList<BusLineVo> busline2 = new ArrayList<BusLineVo>();

        ArrayList<BusLineVo> tmp = new ArrayList<BusLineVo>();

        // The first half takes the extra stop when the count is odd: for 5 stops, 5/2 + 5%2 = 3,
        // so indices 0..2 go left and 3..4 go right. It is stored reversed so the loop below can
        // read it in route order while taking items off the end.
        tmp.addAll(busLineList.subList(0, busLineList.size() / 2 + busLineList.size() % 2));
        for (int i = tmp.size() - 1; i >= 0; i--) {
            busline1.add(tmp.get(i));
        }

        // Kept in route order but consumed from its end, so the right column shows the second half
        // backwards and lines up with the first half.
        busline2.addAll(busLineList.subList(busLineList.size() / 2 + busLineList.size() % 2, busLineList.size()));

        for (int i = busline1.size() - 1; i >= 0; i--) {
            BusLineVo busLineVo1 = busline1.get(i);

            int eqIdx = -1;
            // Because the assignment repeats as j falls, eqIdx ends at the lowest matching index.
            for (int j = busline2.size() - 1; j >= 0; j--) {
                BusLineVo busLineVo2 = busline2.get(j);

                if (busLineVo2.name.equals(busLineVo1.name)) {
                    eqIdx = j;
                }
            }

            // Example: a first half of A,X,C and a second half of C,Y,A give the rows (A,A),
            // (X,blank), (blank,Y), (C,C).
            if (eqIdx >= 0) {
                for (int j = busline2.size() - 1; j >= 0; j--) {
                    BusLineVo eqBusLineVo2 = busline2.get(j);

                    // Each pass looks at the current last element, which is removed, so index j
                    // stays valid; right-hand stops beyond the match get rows with a blank left
                    // side until j reaches eqIdx.
                    if (eqIdx >= j) {
                        BusDoubleLineVo busDoubleLineVo = new BusDoubleLineVo();
                        busDoubleLineVo.busLineVo1 = busLineVo1;
                        busDoubleLineVo.busLineVo2 = eqBusLineVo2;

                        busline1.remove(busLineVo1);
                        busline2.remove(eqBusLineVo2);

                        busDoubleLineList.add(busDoubleLineVo);
                        break;
                    } else {
                        BusDoubleLineVo busDoubleLineVo = new BusDoubleLineVo();
                        busDoubleLineVo.busLineVo1 = new BusLineVo();
                        busDoubleLineVo.busLineVo2 = eqBusLineVo2;

                        busline2.remove(eqBusLineVo2);

                        busDoubleLineList.add(busDoubleLineVo);
                    }
                }
            } else {
                // No stop of the same name remains on the right, so the left stop gets a blank
                // partner.
                BusDoubleLineVo busDoubleLineVo = new BusDoubleLineVo();
                busDoubleLineVo.busLineVo1 = busLineVo1;
                busDoubleLineVo.busLineVo2 = new BusLineVo();

                busline1.remove(busLineVo1);
                busDoubleLineList.add(busDoubleLineVo);
            }
        }

        // Whatever is left lies before every matched stop in the second half; it is appended from
        // the end, continuing the reversed right column.
        if (busline2.size() > 0) {
            for (int i = busline2.size() - 1; i >= 0; i--) {
                BusLineVo busLineVo2 = busline2.get(i);

                BusDoubleLineVo busDoubleLineVo = new BusDoubleLineVo();
                busDoubleLineVo.busLineVo1 = new BusLineVo();
                busDoubleLineVo.busLineVo2 = busLineVo2;

                busDoubleLineList.add(busDoubleLineVo);
            }
        }

        return busDoubleLineList;
    }

	/**
	 * Binds one BusDoubleLineVo per row, with the left and right stops side by side.
	 */
	private class BusDoubleLineAdapter extends ArrayAdapter<BusDoubleLineVo> {

        public ArrayList<BusDoubleLineVo> items;

        public BusDoubleLineAdapter(Context context, int textViewResourceId, ArrayList<BusDoubleLineVo> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // Rows are recycled, so each bind below sets the listener, the text and both style
            // branches afresh rather than trusting the reused view.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_item_bus_double_line, null);
            }

            final BusDoubleLineVo vo = items.get(position);
            if (vo.busLineVo1 != null) {
                LinearLayout llBusLine1 = v.findViewById(R.id.ll_bus_line1);
                llBusLine1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A stop with mId zero or less, as a blank filler has, is not clickable.
                        if (vo.busLineVo1.mId <= 0) {
                            return;
                        }

                        Intent intent = new Intent(getActivity(), BusStopAct.class);
                        intent.putExtra("BUSSTOP_NM", vo.busLineVo1.name);
                        intent.putExtra("BUSSTOP_NO", vo.busLineVo1.mId);
                        intent.putExtra("BUSSTOP_ID", vo.busLineVo1.id);
                        intent.putExtra("LAT", vo.busLineVo1.lat);
                        intent.putExtra("LON", vo.busLineVo1.lon);

                        // Gives the host activity an OK result carrying the same extras, then
                        // opens BusStopAct on top of it.
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().startActivity(intent);
                    }
                });

                TextView tvBusStopNm1 = v.findViewById(R.id.tv_busstop_nm1);
                TextView tvBusStopNo1 = v.findViewById(R.id.tv_busstop_no1);

                tvBusStopNm1.setText(vo.busLineVo1.name);
                // An mId of zero shows no number.
                tvBusStopNo1.setText(vo.busLineVo1.mId == 0 ? "" : String.valueOf(vo.busLineVo1.mId));

                // The stop from the intent is drawn bold red, and every other stop is drawn in the
                // normal style.
                if (busstopNo == vo.busLineVo1.mId) {
                    tvBusStopNm1.setTypeface(null, Typeface.BOLD);
                    tvBusStopNm1.setTextColor(Color.RED);
                } else {
                    tvBusStopNm1.setTypeface(null, Typeface.NORMAL);
                    tvBusStopNm1.setTextColor(0xFF336699);
                }
            }

            if (vo.busLineVo2 != null) {
                LinearLayout llBusLine2 = v.findViewById(R.id.ll_bus_line2);
                llBusLine2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (vo.busLineVo2.mId <= 0) {
                            return;
                        }

                        Intent intent = new Intent(getActivity(), BusStopAct.class);
                        intent.putExtra("BUSSTOP_NM", vo.busLineVo2.name);
                        intent.putExtra("BUSSTOP_NO", vo.busLineVo2.mId);
                        intent.putExtra("BUSSTOP_ID", vo.busLineVo2.id);
                        intent.putExtra("LAT", vo.busLineVo2.lat);
                        intent.putExtra("LON", vo.busLineVo2.lon);

                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().startActivity(intent);
                    }
                });

                TextView tvBusStopNm2 = v.findViewById(R.id.tv_busstop_nm2);
                TextView tvBusStopNo2 = v.findViewById(R.id.tv_busstop_no2);
                ImageView ivBus2 = v.findViewById(R.id.iv_bus2);

                tvBusStopNm2.setText(vo.busLineVo2.name);
                tvBusStopNo2.setText(vo.busLineVo2.mId == 0 ? "" : String.valueOf(vo.busLineVo2.mId));

                if (busstopNo == vo.busLineVo2.mId) {
                    tvBusStopNm2.setTypeface(null, Typeface.BOLD);
                    tvBusStopNm2.setTextColor(Color.RED);
                } else {
                    tvBusStopNm2.setTypeface(null, Typeface.NORMAL);
                    tvBusStopNm2.setTextColor(0xFF336699);
                }

                // The bus icon of the right column is always hidden.
                ivBus2.setVisibility(View.INVISIBLE);
            }

            return v;
        }
    }
}
