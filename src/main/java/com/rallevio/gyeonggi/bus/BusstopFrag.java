/*
 * Searches bus stops by name and lists them, and shows the stored bookmark list whenever the
 * search box is empty or cleared. A search can start from the search icon, the keyboard action or
 * a picked suggestion. It empties the list, bumps searchCount and resets paging, and runSearch
 * then fetches a page through GbisHelper on a worker thread. The page goes to handler, which
 * appends it on the main thread. onScroll asks for more pages while page is below totalPage and no
 * progress bar is showing; tapping a stop opens its detail screen and bookmarks it, and
 * long-pressing a bookmarked stop removes it.
 */
package com.rallevio.gyeonggi.bus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.MapFragment;
import com.rallevio.gyeonggi.bus.bean.BusstopVo;
import com.rallevio.gyeonggi.bus.helper.ConfHelper;
import com.rallevio.gyeonggi.bus.helper.GbisHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class BusstopFrag extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Kept across onCreateView calls, so the views and listeners are built once and a later call
     * returns the same tree.
     */
    View rootView;
    ImageView ivSearchBusstop;
    AutoCompleteTextView etSearchBusstop;
    ListView lvBusstop;
    /**
     * The list that the list view's current adapter wraps: either the bookmark list from
     * ConfHelper or the search results that runSearch's answers are appended to.
     */
    ArrayList<BusstopVo> busstopList;
    /**
     * Paging state from the last accepted answer. Both are 0 for the bookmark list and before any
     * result, so onScroll stops at its page >= totalPage check.
     */
    int page = 0;
    int totalPage = 0;
    /**
     * Query of the current search, reused by onScroll for later pages and saved as a suggestion
     * once results show.
     */
    String busstop = null;
    /**
     * Counts the searches and the returns to the bookmark list, so an answer that arrives after
     * either is dropped and no older query mixes into the list shown.
     */
    int searchCount = 0;
    /**
     * Visible while a request runs; onScroll treats it as an in-flight flag, so no second page
     * request starts while it shows.
     */
    LinearLayout llProgressLayout;
    ImageView ivClear;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_busstop, container, false);
            etSearchBusstop = rootView.findViewById(R.id.et_search_busstop);
            etSearchBusstop.setThreshold(0);
            // Suggestions come from the stored list of past search names.
            etSearchBusstop.setAdapter(new SearchBusNoAdapter(getActivity(), 0, ConfHelper.getBusStopNameList(getActivity())));
            etSearchBusstop.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Done and Next on the keyboard run the same search as the search icon;
                    // returning false leaves the default action handling in place.
                    if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT) {
                        onClick(ivSearchBusstop);
                    }
                    return false;
                }
            });
            etSearchBusstop.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Called for each key event, down and up alike, so one key press on an empty
                    // box can reload the bookmarks twice; returning false lets the key still reach
                    // the text box.
                    if ("".equals(etSearchBusstop.getText().toString())) {
                        // The bookmark list has no pages.
                        searchCount++;
                        page = totalPage = 0;
                        busstopList = ConfHelper.getBusstopBookmarkList(getContext());
                        lvBusstop.setAdapter(new BusStopAdapter(getActivity(), 0, busstopList));
                    }
                    return false;
                }
            });

            etSearchBusstop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // Picking a suggestion puts it in the box and runs the search at once.
                    onClick(ivSearchBusstop);
                }
            });

            etSearchBusstop.addTextChangedListener(textWatcherInput);

            ivSearchBusstop = rootView.findViewById(R.id.iv_search_busstop);
            ivSearchBusstop.setOnClickListener(this);
            ivClear = rootView.findViewById(R.id.iv_clear);
            ivClear.setOnClickListener(this);
            lvBusstop = rootView.findViewById(R.id.lv_busstop);
            lvBusstop.setOnScrollListener(this);
            lvBusstop.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parentView, View arg1, int position, long id) {
                    // Reads the row from the adapter's own items, so the same index works for
                    // bookmarks and for search results.
                    BusstopVo vo = ((BusStopAdapter) lvBusstop.getAdapter()).items.get(position);
                    Intent it = new Intent(getActivity(), BusStopAct.class);
                    it.putExtra("BUSSTOP_NM", vo.name);
                    it.putExtra("BUSSTOP_NO", vo.mId);
                    it.putExtra("BUSSTOP_ID", vo.id);
                    it.putExtra("LAT", vo.lat);
                    it.putExtra("LON", vo.lon);
                    // The stop's name, number, id and coordinates go as extras, and the same
                    // intent is also set as the activity result.
                    getActivity().setResult(MainAct.RESULT_OK, it);
                    getActivity().startActivity(it);

                    // Only stops not yet bookmarked are saved, so opening a bookmark does not add
                    // it a second time.
                    if (!vo.isBookmark) {
                        ConfHelper.saveBusstopBookmark(getContext(), vo);
                    }
                }
            });
            lvBusstop.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    BusstopVo vo = ((BusStopAdapter) lvBusstop.getAdapter()).items.get(position);
                    // Only bookmarked rows react. The list is rebuilt from what
                    // removeBusstopBookmark returns, so the stop vanishes at once, and returning
                    // true consumes the long press so no normal click follows.
                    if (vo.isBookmark) {
                        busstopList = ConfHelper.removeBusstopBookmark(getContext(), vo);
                        lvBusstop.setAdapter(new BusStopAdapter(getActivity(), 0, busstopList));

                        Toast.makeText(getContext(), "최근 조회 데이터가 삭제되었습니다.", Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
            });

            // The first screen shows the stored bookmarks.
            busstopList = ConfHelper.getBusstopBookmarkList(getContext());
            lvBusstop.setAdapter(new BusStopAdapter(getActivity(), 0, busstopList));

            llProgressLayout = rootView.findViewById(R.id.ll_progress_layout);
        }
        return rootView;
    }

    TextWatcher textWatcherInput = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear icon shows only while the box holds text.
            if (s != null && !"".equals(s.toString())) {
                ivClear.setVisibility(View.VISIBLE);
            } else {
                ivClear.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }
    };

    @Override
    public void onClick(View v) {
        // Serves both the search icon and the clear icon; the keyboard action and a picked
        // suggestion reach here through the search icon.
        if (v.equals(ivSearchBusstop)) {
            etSearchBusstop.dismissDropDown();

            InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(etSearchBusstop.getWindowToken(), 0);

            // An empty box stops here, after the drop-down and keyboard are closed, so no request
            // is sent and the shown list stays as it is.
            if (etSearchBusstop.getText().toString() == null || "".equals(etSearchBusstop.getText().toString())) {
                return;
            }

            // Emptied in place, so the adapter wrapping this list shows nothing until the handler
            // appends the first page.
            busstopList.clear();
            ((BusStopAdapter) lvBusstop.getAdapter()).notifyDataSetChanged();

            busstop = etSearchBusstop.getText().toString();
            searchCount++;
            page = 0;
            totalPage = 0;

            // Always starts from page 0; further pages come from onScroll.
            runSearch(busstop, page);
        } else if (v.equals(ivClear)) {
            etSearchBusstop.setText("");
            ivClear.setVisibility(View.GONE);
            // The bookmark list has no pages.
            searchCount++;
            page = totalPage = 0;
            busstopList = ConfHelper.getBusstopBookmarkList(getContext());
            lvBusstop.setAdapter(new BusStopAdapter(getActivity(), 0, busstopList));
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState){

    }

    // 목록 끝 근처까지 스크롤되면 다음 페이지 조회
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
        Log.d("SCROLL", "llProgressLayout");
        // A visible progress bar means a request is still running, so scrolling starts no second
        // one.
        if ((llProgressLayout != null) && (llProgressLayout.getVisibility() != View.VISIBLE)) {
            Log.d("SCROLL", "page : " + page + ", totalPage : " + totalPage);
            if (page >= totalPage) {
                return;
            }

            Log.d("SCROLL", "firstVisibleItem : " + firstVisibleItem + ", visibleItemCount : " + visibleItemCount + ", totalItemCount : " + totalItemCount);
            // Loads more only near the end. With first 10 and 8 visible, a total of 22 gives 18 <
            // 19 and returns, while a total of 21 gives 18 < 18, which is false, so the next page
            // is fetched.
            if ((firstVisibleItem + visibleItemCount) < (totalItemCount - 3)) {
                return;
            }

            Log.d("SCROLL", "runSearch()");

            // Sends the same query with page as set by the last accepted answer.
            runSearch(busstop, page);
        }
    }

    private void runSearch(final String busstop, final int page) {
        llProgressLayout.setVisibility(View.VISIBLE);
        // The searchCount at start travels in arg1, so the handler can tell whether a newer search
        // or a return to bookmarks happened since.
        final int count = searchCount;

        // The handler appends the results to busstopList, the same list the current adapter
        // wraps, on the main thread, so notifyDataSetChanged there is enough to show them.
        new Thread() {
            public void run() {
                try {
                    HashMap<String, Integer> pageData = new HashMap<String, Integer>();
                    // getBusStop fills pageData with the current and total page alongside the
                    // rows.
                    ArrayList<BusstopVo> result = GbisHelper.getBusStop(busstop, page, pageData);

                    Bundle data = new Bundle();
                    // A missing entry makes get return null and its unboxing throw, so the answer
                    // is sent as a failure through the catch below.
                    data.putInt(GbisHelper.CURR_PAGE, pageData.get(GbisHelper.CURR_PAGE));
                    data.putInt(GbisHelper.TOTAL_PAGE, pageData.get(GbisHelper.TOTAL_PAGE));

                    Message msg = handler.obtainMessage();
                    // what is 1 for success and -1 for failure.
                    msg.what = (busstopList != null) ? 1 : -1;
                    msg.arg1 = count;
                    msg.obj = result;
                    msg.setData(data);
                    handler.sendMessage(msg);

                } catch (Exception e) {
                    // A failure still sends the count, so the handler hides the progress bar and
                    // shows the error toast if the search is still current.
                    Message msg = handler.obtainMessage();
                    msg.what = -1;
                    msg.arg1 = count;
                    handler.sendMessage(msg);
                }
            }
        }.start();
    }

    /**
     * 검색 결과를 리스트에 표시
     */
    Handler handler = new Handler() {
        @Override // 메세지 처리
        public void handleMessage(Message msg) {
            // Runs on the thread the handler was created on, so views can be updated here.
            // Nothing is shown once the fragment has left its activity.
            if (getActivity() == null) return;
            // A stale count means the answer belongs to an older search, so neither its rows nor
            // its error are shown.
            if (msg.what == 1 && msg.arg1 == searchCount) {
                Bundle data = msg.getData();
                page = data.getInt(GbisHelper.CURR_PAGE);
                totalPage = data.getInt(GbisHelper.TOTAL_PAGE);

                // Appends to the list the adapter wraps, so each page grows the same list.
                busstopList.addAll((ArrayList<BusstopVo>) msg.obj);
                BusStopAdapter adapter = (BusStopAdapter) lvBusstop.getAdapter();
                adapter.notifyDataSetChanged();

                // The query joins the stored suggestions only once results exist;
                // saveBusStopNameList returns the updated list, which replaces the drop-down's
                // adapter.
                if (busstopList.size() > 0) {
                    ArrayList<String> list = ConfHelper.saveBusStopNameList(getActivity(), busstop);
                    etSearchBusstop.setAdapter(new SearchBusNoAdapter(getActivity(), 0, list));
                }
            } else if (msg.arg1 == searchCount) {
                Toast.makeText(getActivity(), getString(R.string.error_msg), Toast.LENGTH_LONG).show();
            }

            // Hidden for every message, current or stale, which lets onScroll request again.
            llProgressLayout.setVisibility(View.GONE);
        }
    };

    /**
     * Rows for bus stops. items is the very list passed in, so changes to busstopList show after
     * notifyDataSetChanged.
     */
    private class BusStopAdapter extends ArrayAdapter<BusstopVo> {
        public ArrayList<BusstopVo> items;
        private MapFragment mapFrag;

        public BusStopAdapter(Context context, int textViewResourceId,
                              ArrayList<BusstopVo> items) {
            super(context, textViewResourceId, items);
            this.items = items;
            mapFrag = new com.google.android.gms.maps.MapFragment();
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row when one is given, otherwise inflates list_item_busstop.
            final View v = (convertView == null) ? ((LayoutInflater) getActivity().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.list_item_busstop, null) : convertView;

            final BusstopVo vo = items.get(position);
            TextView tvName = v.findViewById(R.id.tv_name);
            ImageView ivMap = v.findViewById(R.id.iv_map);
            TextView tvDesc = v.findViewById(R.id.tv_desc);
            TextView tvRegion = v.findViewById(R.id.tv_region);

            tvName.setText(vo.name);
            // The description line shows the stop number, mId.
            tvDesc.setText(String.valueOf(vo.mId));
            tvRegion.setText(vo.region);

            // The map icon is hidden in every row, while its listener still carries the stop's
            // extras to MapFragAct.
            ivMap.setVisibility(View.GONE);
            ivMap.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(getActivity(), MapFragAct.class);
                    it.putExtra("BUSSTOP_NM", vo.name);
                    it.putExtra("BUSSTOP_NO", vo.mId);
                    it.putExtra("BUSSTOP_ID", vo.id);
                    it.putExtra("LAT", vo.lat);
                    it.putExtra("LON", vo.lon);
                    getActivity().setResult(MainAct.RESULT_OK, it);
                    getActivity().startActivity(it);

                }
            });

            return v;
        }
    }

    /**
     * Drop-down rows for past search names, each with a close control that deletes that name.
     */
    private class SearchBusNoAdapter extends ArrayAdapter<String> {
        public ArrayList<String> items;

        public SearchBusNoAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                LayoutInflater vi = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = vi.inflate(R.layout.list_item_search, null);
            }

            // getItem reads the adapter's own data, so the name the close control removes is the
            // one shown.
            final String busNo = getItem(position);
            TextView tvName = convertView.findViewById(R.id.tv_search);
            tvName.setText(busNo);

            TextView tvClose = convertView.findViewById(R.id.tv_close);
            tvClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 선택삭제
                    ArrayList<String> list = ConfHelper.removeBusStopNameList(getActivity(), busNo);
                    // A new adapter built from the list removeBusStopNameList returns makes the
                    // drop-down show the deletion.
                    etSearchBusstop.setAdapter(new SearchBusNoAdapter(getActivity(), 0, list));
                }
            });

            return convertView;
        }
    }
}
