/*
 * Lets the user search bus route numbers and pages the results into a list, falling back to a list
 * of recently opened buses when the search box is emptied or cleared. A search clears the shared
 * busNoList, bumps searchCount and calls runSearch, which queries GbisHelper on a background
 * thread and posts the result to handler. handler appends it on the main thread only if no newer
 * search or reset has happened since. Scrolling near the end calls runSearch again while page is
 * below totalPage. Queries that return rows are saved through ConfHelper as autocomplete
 * suggestions, and opening a bus starts RealTimeBusAct and records it as recent.
 */
package com.rallevio.gyeonggi.bus;

import android.app.Activity;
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

import com.rallevio.gyeonggi.bus.bean.BusNoVo;
import com.rallevio.gyeonggi.bus.helper.ConfHelper;
import com.rallevio.gyeonggi.bus.helper.GbisHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 실시간 버스 정보 화면
 *
 */
public class BusFrag extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener {

    /**
     * Built once and kept, so later onCreateView calls return the same view tree and listeners
     * instead of inflating again.
     */
    View rootView;
    ListView lvBus;
    AutoCompleteTextView etSearchBus;
    ImageView ivSearchBus, ivClear;
    LinearLayout llProgressLayout;

    /**
     * Both come from the last accepted answer and are zero for a fresh search or for the recent
     * list, which keeps onScroll from loading more.
     */
    int page = 0, totalPage = 0;
    /**
     * Query of the current search, reused by onScroll for later pages and by the handler for
     * caching; typing in the box does not change it.
     */
    String busNo = null;

    /**
     * Shared with the current BusNoAdapter, so clearing or appending to it and calling
     * notifyDataSetChanged updates the list on screen; pointing it at a new list needs a new
     * adapter, as the reset paths do.
     */
    ArrayList<BusNoVo> busNoList;
    /**
     * Counts the searches and the returns to the recent list, so an answer that arrives after
     * either is dropped and no older query mixes into the list shown.
     */
    int searchCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.frag_bus, container, false);

            // 캐슁된 버스 정보리스트 호출
            etSearchBus = rootView.findViewById(R.id.et_search_bus);
            // AutoCompleteTextView applies a threshold of 1 for any value of zero or less, so
            // suggestions open after the first character.
            etSearchBus.setThreshold(0);
            etSearchBus.setAdapter(new SearchBusNoAdapter(getActivity(), 0, ConfHelper.getBusNoList(getActivity())));
            // 키보드 완료/다음 버튼 클릭 시 검색
            etSearchBus.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {

                    switch(actionId) {
                        case EditorInfo.IME_ACTION_DONE:
                        case EditorInfo.IME_ACTION_NEXT:
                            onClick(ivSearchBus);
                            break;
                    }

                    // Returning false leaves the action to its default handling after the search
                    // has run.
                    return false;
                }
            });

            etSearchBus.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    // 검색버스번호가 비어있다면 최근조회 리스트로 복귀
                    if ("".equals(etSearchBus.getText().toString())) {
                        // Any key event while the box is empty brings back the recent list, which
                        // has no pages.
                        searchCount++;
                        totalPage = page = 0;
                        busNoList = ConfHelper.getBusNoBookmarkList(getContext());
                        lvBus.setAdapter(new BusNoAdapter(getActivity(), 0, busNoList));
                    }
                    return false;
                }
            });

            etSearchBus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // Picking a suggestion puts its text in the box before this runs, so the
                    // search uses the chosen number.
                    onClick(ivSearchBus);
                }
            });
            etSearchBus.addTextChangedListener(textWatcherInput);

            ivSearchBus = rootView.findViewById(R.id.iv_search_bus);
            ivSearchBus.setOnClickListener(this);

            ivClear = rootView.findViewById(R.id.iv_clear);
            ivClear.setOnClickListener(this);

            lvBus = rootView.findViewById(R.id.lv_bus);
            lvBus.setOnScrollListener(this);

            // 버스 목록 항목 클릭 시 해당 버스정보 조회
            lvBus.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                    // The adapter may hold either the recent list or search results; in both cases
                    // the row's number and id are what the started activity receives.
                    BusNoVo vo = ((BusNoAdapter)lvBus.getAdapter()).items.get(position);
                    // RealTimeBusAct 액티비티로 전환 - 해당 버스 실시간 운행 정보
                    Intent intent = new Intent(getActivity(), RealTimeBusAct.class);
                    intent.putExtra("BUS_NO", vo.no);
                    intent.putExtra("BUS_ID", vo.id);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().startActivity(intent);
                    // 최근조회 버스정보 저장
                    if (!vo.isBookmark) {
                        // Only search results are saved; entries already marked as recent are not
                        // saved again.
                        ConfHelper.saveBusNoBookmark(getContext(), vo);
                    }
                }
            });

            // 최근조회한 버스정보 롱클릭 시 리스트에서 삭제
            lvBus.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
                    BusNoVo vo = ((BusNoAdapter)lvBus.getAdapter()).items.get(position);
                    // Only recent entries are removed this way; a long press on a search result
                    // does nothing, yet returning true still consumes it.
                    if (vo.isBookmark) {
                        busNoList = ConfHelper.removeBusNoBookmark(getContext(), vo);
                        lvBus.setAdapter(new BusNoAdapter(getActivity(), 0, busNoList));
                        Toast.makeText(getContext(), "최근 조회 데이터가 삭제되었습니다.", Toast.LENGTH_LONG).show();
                    }
                    return true;
                }
            });

            // 저장된 버스정보 북마크 리스트 호출
            busNoList = ConfHelper.getBusNoBookmarkList(getContext());

            lvBus.setAdapter(new BusNoAdapter(getActivity(), 0, busNoList));

            // onScroll returns early while this is still null.
            llProgressLayout = rootView.findViewById(R.id.ll_progress_layout);
        }

        return rootView;
    }

    TextWatcher textWatcherInput = new TextWatcher() {
        public void afterTextChanged(Editable s) { }
        public void  beforeTextChanged(CharSequence s, int start, int count, int after) { }
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The clear icon shows only while the box holds text.
            if (s != null && !"".equals(s.toString()))
                ivClear.setVisibility(View.VISIBLE);
            else
                ivClear.setVisibility(View.GONE);
        }
    };

    /** 클릭이벤트 리스너 */
    public void onClick(View v) {
        if (v.equals(ivSearchBus)) {
            // Suggestions and keyboard are closed before the empty check, so pressing search on an
            // empty box still dismisses them.
            etSearchBus.dismissDropDown();
            // 버스 정보 검색 버튼 클릭 리스너
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(etSearchBus.getWindowToken(), 0);

            if (etSearchBus.getText().toString() == null || "".equals(etSearchBus.getText().toString()))
                return ;
            // The list is cleared in place because the adapter holds this same list, and the
            // handler appends each page to it.
            busNoList.clear();
            ((BusNoAdapter)lvBus.getAdapter()).notifyDataSetChanged();
            busNo = etSearchBus.getText().toString();
            // Bumping the counter before the request makes any answer still on its way from an
            // earlier query fail the handler's count check.
            searchCount++;
            totalPage = page = 0;
            runSearch(busNo, page);
        } else if (v.equals(ivClear)) {
            // Setting empty text also fires textWatcherInput, which hides the icon as well.
            etSearchBus.setText("");
            ivClear.setVisibility(View.GONE);
            // The recent list has no pages.
            searchCount++;
            totalPage = page = 0;
            busNoList = ConfHelper.getBusNoBookmarkList(getContext());
            lvBus.setAdapter(new BusNoAdapter(getActivity(), 0, busNoList));
        }
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {}

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // 리스트뷰 스크롤 리스너
        // 버스 정보 목록 호출 하는 동안은 none
        Log.d("SCROLL", "llProgressLayout");
        // A visible progress bar means a request is in flight, so no second page request starts.
        if (llProgressLayout == null || llProgressLayout.getVisibility() == View.VISIBLE)
            return;
        // 마지막 페이지 라면 none
        Log.d("SCROLL", "page : " + page  + ", totalPage : " + totalPage);
        // Before the first answer both are zero, so nothing more loads; loading also stops once
        // the stored page reaches the total.
        if (page >= totalPage)
            return ;
        Log.d("SCROLL", "firstVisibleItem : " + firstVisibleItem  + ", visibleItemCount : " + visibleItemCount + ", totalItemCount : " + totalItemCount);
        // 버스데이터 리스트 끝에서 3개 이내까지 이동하면 버스 정보 목록 호출 (페이징)
        if (firstVisibleItem + visibleItemCount < totalItemCount - 3)
            return ;
        Log.d("SCROLL", "runSearch()");
        // Passes the page number stored from the last answer together with the saved query, not
        // the text now in the box.
        runSearch(busNo, page);
    }

    private void runSearch(final String busNo, final int page) {
        llProgressLayout.setVisibility(View.VISIBLE);
        // Captured at the start on the main thread so the answer can be matched against
        // searchCount when it returns.
        final int count = searchCount;
        Thread thread = new Thread() {
            public void run() {
                Bundle bundle = new Bundle();
                try {
                    HashMap<String, Integer> pageInfo = new HashMap<String, Integer>();
                    // The handler appends the results on the main thread, so pages build up in the
                    // shared list, and GbisHelper fills pageInfo with the page numbers.
                    ArrayList<BusNoVo> result = GbisHelper.getBusNoList(busNo, page, pageInfo);
                    // If pageInfo lacks a key, unboxing the null throws and the catch below sends
                    // an error message instead.
                    bundle.putInt(GbisHelper.CURR_PAGE, pageInfo.get(GbisHelper.CURR_PAGE));
                    bundle.putInt(GbisHelper.TOTAL_PAGE, pageInfo.get(GbisHelper.TOTAL_PAGE));
                    Message msg = handler.obtainMessage();
                    // A result is reported as success only while busNoList exists.
                    msg.what = (busNoList != null) ? 1 : -1;
                    msg.arg1 = count;
                    msg.obj = result;
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    // A failure carries the same count, so the error toast appears only if this
                    // search is still the current one.
                    Message msg = handler.obtainMessage();
                    msg.what = -1;
                    msg.arg1 = count;
                    handler.sendMessage(msg);
                }
            }
        };
        thread.start();
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Nothing is shown once the fragment has left its activity.
            if (getActivity() == null)
                return;
            // Messages whose count no longer matches searchCount are dropped without a toast; only
            // the progress bar is hidden for them.
            if (msg.what == 1 && msg.arg1 == searchCount) {
                Bundle bundle = msg.getData();
                // Stored for onScroll, which compares them before asking for more.
                page = bundle.getInt(GbisHelper.CURR_PAGE);
                totalPage = bundle.getInt(GbisHelper.TOTAL_PAGE);
                // 리스트 갱신
                busNoList.addAll((ArrayList<BusNoVo>) msg.obj);
                ((BusNoAdapter)lvBus.getAdapter()).notifyDataSetChanged();
                //caching: the query searched, whatever the box holds now
                if (busNoList.size() > 0) {
                    // The returned list replaces the suggestion adapter, so the saved query
                    // appears as a suggestion right away.
                    ArrayList<String> items = ConfHelper.saveBusNoList(getActivity(), busNo);
                    etSearchBus.setAdapter(new SearchBusNoAdapter(getActivity(), 0, items));
                }
            } else if (msg.arg1 == searchCount) {
                Toast.makeText(getActivity(), getString(R.string.error_msg), Toast.LENGTH_LONG).show();
            }
            // Runs for every message that gets past the activity check, matched or stale, which
            // also reopens onScroll for the next request.
            llProgressLayout.setVisibility(View.GONE);
        }
    };

    /** 검색한 버스정보 리스트 어댑터 */
    private class SearchBusNoAdapter extends ArrayAdapter<String> {
        public ArrayList<String> items;

        public SearchBusNoAdapter(Context context, int textViewResourceId, ArrayList<String> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.list_item_search, null);
            }

            // getItem reads ArrayAdapter's filtered list, so the position refers to the suggestion
            // shown in the dropdown rather than to the items field.
            final String busNo = getItem(position);

            TextView tvSearch = view.findViewById(R.id.tv_search);
            tvSearch.setText(busNo);

            TextView tvClose = view.findViewById(R.id.tv_close);
            // Removes this suggestion from the saved list and rebuilds the adapter from the list
            // that comes back.
            tvClose.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ArrayList<String> items = ConfHelper.removeBusNoList(getActivity(), busNo);
                    etSearchBus.setAdapter(new SearchBusNoAdapter(getActivity(), 0, items));
                }
            });

            return view;
        }
    }

    /** 버스 번호 목록 리스트 어댑터 */
    private class BusNoAdapter extends ArrayAdapter<BusNoVo> {
        public ArrayList<BusNoVo> items;

        public BusNoAdapter(Context context, int textViewResourceId, ArrayList<BusNoVo> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (view == null) {
                LayoutInflater vi = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                view = vi.inflate(R.layout.list_item_bus, null);
            }
            BusNoVo vo = items.get(position);
            // 버스번호
            TextView tvName = view.findViewById(R.id.tv_name);
            // 버스 타입
            TextView tvType = view.findViewById(R.id.tv_type);
            // 버스 지명
            TextView tvDesc = view.findViewById(R.id.tv_desc);

            tvName.setText(vo.no);
            // Screen readers get the number with the suffix appended, while the visible text stays
            // the bare number.
            tvName.setContentDescription(vo.no + "번");
            tvType.setText(vo.busType);
            tvDesc.setText(vo.region);

            return view;
        }
    }
}
