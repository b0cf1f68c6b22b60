/*
 * Lets the user search bus stops by the entered text and shows the result pages in a RecyclerView,
 * or the recently opened stops when no search is active. A search needs at least two characters.
 * searchFirst resets to page 1 with a fresh list, search fetches that page from BimsHelper on a
 * worker thread, and the handler refills BusstopAdapter from the growing list. Scrolling to the
 * last row requests the next page until an empty page arrives or the recent list replaces the
 * search. Tapping a stop opens BusStopAct and saves the stop through RecentResultHelper.
 */
package com.rallevio.gyeonggi.bus.ui.main;

import android.app.Activity;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rallevio.gyeonggi.bus.BusStopAct;
import com.rallevio.gyeonggi.bus.R;
import com.rallevio.gyeonggi.bus.databinding.FragmentMainBusstopBinding;
import com.rallevio.gyeonggi.bus.helper.BimsHelper;
import com.rallevio.gyeonggi.bus.helper.RecentResultHelper;
import com.rallevio.gyeonggi.bus.ui.ProgressDialog;
import com.rallevio.gyeonggi.bus.view.ItemTouchHelperCallback;
import com.rallevio.gyeonggi.bus.view.ItemTouchHelperListener;
import com.rallevio.gyeonggi.bus.vo.BusstopVo;

import java.util.ArrayList;
import java.util.List;

public class BusstopFragment extends Fragment {

    private FragmentMainBusstopBinding binding;
    RecyclerView rvList;
    BusstopAdapter adapter;
    ItemTouchHelper helper;
    ProgressDialog progressDialog;

    /**
     * Holds every page of the current search. searchFirst replaces it with a new list and
     * searchRecent with null, and each successful page is appended here before the adapter is
     * refilled from it.
     */
    ArrayList<BusstopVo> list;
    /**
     * Set to the query by searchFirst and cleared by searchRecent; each request copies it before
     * its thread starts.
     */
    String searchBusstopNm = null; //검색어
    /**
     * Above 0 means a search is open and may page further; -1 means the recent list is shown or
     * the last page came back empty.
     */
    int searchPage = 0; //검색페이지
    /**
     * The no-argument Handler ties it to the looper of the thread that constructs the fragment.
     * Messages are what 1 with the page's row count in arg1 and the filled list in obj, or what -1
     * when the fetch threw.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == -1) { //error
                    Toast.makeText(getActivity(), "정류소정보를 얻을 수 없습니다.", Toast.LENGTH_LONG).show();
                }else if (msg.what == 1 && msg.obj == list) { //success
                    // A page of a search that a new search or the recent list has replaced is
                    // dropped. An empty page (arg1 0) ends paging by setting -1, but it is still
                    // reported as success.
                    if (msg.arg1 == 0) //success 단 데이터가 없을 경우
                        searchPage = -1;
                    synchronized (list) {
                        adapter.setAllItem(list);
                    }
                }
            } catch (Exception e) {
                Log.e("ERR", Log.getStackTraceString(e));
            }
            // Every message reaches this line, whether it was an error, a drop or a success, so a
            // finished request always frees the scroll listener.
            progressDialog.dismiss();
        }
    };

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        progressDialog = new ProgressDialog(getContext());
        binding = FragmentMainBusstopBinding.inflate(inflater, container, false);
        View root = binding.getRoot();

        //recycler view
        rvList = binding.rvList;
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() { //스크롤 리스너
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Example: 30 rows with positions 25 to 29 visible gives 5 + 25 = 30, equal to the
                // total, so the end is reached. An empty list gives 0 + -1, below 0, and requests
                // nothing.
                int visibleItemCount = layoutManager.getChildCount();
                int totalItemCount = layoutManager.getItemCount();
                int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                if (visibleItemCount + firstVisibleItem >= totalItemCount) {
                    //마지막을 보고 있는 경우
                    // The dialog shows while a page loads, so no second request starts meanwhile.
                    if (searchPage > 0 && !progressDialog.isShowing()) {
                        // Advanced first, since search snapshots the page; a success on page 3
                        // followed by another reach to the end asks for page 4.
                        searchPage++;
                        search();
                    }
                }
            }
        });
        adapter = new BusstopAdapter();
        rvList.setAdapter(adapter);
        // Drag and swipe reach the adapter's onItemMove and onItemSwipe through the callback
        // attached to the list here.
        helper = new ItemTouchHelper(new ItemTouchHelperCallback(adapter));
        helper.attachToRecyclerView(rvList);


        binding.etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Reacts to the Done action or a hardware Enter press; the null check is needed
                // because editor actions can arrive without a key event.
                if (actionId == EditorInfo.IME_ACTION_DONE ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    searchFirst();
                    return true;
                }
                return false;
            }
        });
        binding.etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon follows the text: it is hidden when the field is empty and
                // visible otherwise.
                if (s.toString().length() == 0) {
                    binding.ivClearText.setVisibility(View.GONE); //clear text
                }else {
                    binding.ivClearText.setVisibility(View.VISIBLE); //clear text
                }
            }
        });
        // Starts hidden, since the watcher does not run for the text present at creation.
        binding.ivClearText.setVisibility(View.GONE); //clear text
        binding.ivClearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text hides the icon through the watcher before searchRecent brings
                // back the recent stops.
                binding.etSearch.setText("");
                searchRecent();
            }
        });
        binding.ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchFirst();
            }
        });
        // The first view is the recent stops, with paging disabled.
        searchRecent();

        return root;
    }

    /**
     * 최근 내역 조회
     */
    private void searchRecent() {
        searchBusstopNm = ""; //검색어 초기화
        searchPage = -1;
        // An answer still on its way belongs to no list now, so it can't replace the recent rows.
        list = null;
        // The message area appears with the recent list and is hidden by each search.
        binding.llMsg.setVisibility(View.VISIBLE);
        // These recent stops are copied into the adapter and are not paged.
        adapter.setAllItem(RecentResultHelper.getBusstopList(getContext()));
    }
    /**
     * 최초 조회
     */
    private void searchFirst() {
        // An empty field or a single character is refused with a toast, leaving the shown rows and
        // paging state untouched; e.g. one letter stops at the second check, and two letters go on
        // to search.
        if ("".equals(binding.etSearch.getText().toString())) {
            Toast.makeText(getActivity(), "정류소를 입력 후 검색하세요.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (binding.etSearch.getText().toString().length() == 1) {
            Toast.makeText(getActivity(), "정류소는 2자 이상 입력하세요.", Toast.LENGTH_SHORT).show();
            return;
        }
        searchBusstopNm = binding.etSearch.getText().toString(); //검색어
        searchPage = 1;
        // A new list object makes the handler ignore pages still coming for an earlier query.
        list = new ArrayList<>();
        search();
    }
    private void search() {
        hideSoftKeyboad(binding.etSearch);
        // Shown before the thread starts, on the same thread as the scroll listener, so no second
        // page request can start before this one answers.
        progressDialog.show();
        // Search results replace the message area.
        binding.llMsg.setVisibility(View.GONE);
        // The query, page and list are taken now, so a later search can't change what this
        // request asks for or where its rows go.
        final String query = searchBusstopNm;
        final int page = searchPage;
        final ArrayList<BusstopVo> pageList = list;
        new Thread() {
            public void run() {
                try {
                    // The network fetch runs on this worker thread, and any exception it throws is
                    // turned into the -1 message.
                    ArrayList<BusstopVo> _list = BimsHelper.getBusstopList(query, page);
                    synchronized (pageList) {
                        pageList.addAll(_list);
                    }
                    // arg1 is this page's size alone, so an empty later page ends paging while the
                    // rows already gathered stay.
                    handler.obtainMessage(1, _list.size(), 0, pageList).sendToTarget();
                } catch (Exception e) {
                    Log.e("ERR", Log.getStackTraceString(e));
                    handler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }
    @Override
    public void onPause() {
        hideSoftKeyboad(binding.etSearch);
        super.onPause();
    }
    /**
     * Dereferences getActivity, so it only works while the fragment is attached.
     */
    private void hideSoftKeyboad(View v) {
        ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * Shows its own items list; the fragment's accumulated list only reaches it through
     * setAllItem.
     */
    class BusstopAdapter extends RecyclerView.Adapter<BusstopAdapter.BusstopViewHolder> implements ItemTouchHelperListener {

        ArrayList<BusstopVo> items = new ArrayList<>();

        @Override
        public BusstopViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.fragment_main_busstop_item, parent, false);
            return new BusstopViewHolder(view);
        }
        @Override
        public void onBindViewHolder(BusstopViewHolder holder, int position) {
            holder.onBind(items.get(position));
        }
        public int getItemCount() {
            return items.size();
        }
        public ArrayList<BusstopVo> getItems() {
            return items;
        }
        public BusstopVo getItem(int position) {
            return items.get(position);
        }
        public void addItem(BusstopVo data){
            items.add(data);
            notifyDataSetChanged();
        }
        /**
         * Clears before copying, so the argument must not be items itself; the fragment passes
         * list or the recent stops.
         */
        public void setAllItem(List<BusstopVo> datas) {
            items.clear(); //모든 데이터 제거
            items.addAll(datas); //새로운 데이터 입력
            notifyDataSetChanged();
        }
        public void addAllItem(List<BusstopVo> datas) {
            items.addAll(datas); //새로운 데이터 입력
            notifyDataSetChanged();
        }
        public void clearAllItem() {
            items.clear(); //모든 데이터 제거
            notifyDataSetChanged();
        }

        /**
         * 아이템 위치를 교환할 경우 호출됩니다.
         * @param fromPosition 이동 전 포지션
         * @param toPosition 이동 후 포지션
         */
        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // Example: moving 3 to 1 in [A, B, C, D] removes D to give [A, B, C], then inserts it
            // at 1 to give [A, D, B, C]. The accumulated list keeps its order, so a refill after
            // the next page undoes the move.
            BusstopVo item = items.get(fromPosition);
            items.remove(fromPosition);
            items.add(toPosition, item);
            notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        /**
         * 아이템을 스와이프 한 경우 호출됩니다.
         *
         * @param position 아이템 위치
         */
        @Override
        public void onItemSwipe(int position) {
            // A search row also leaves the accumulated list, so the next page doesn't bring it back.
            if (list != null) {
                synchronized (list) {
                    // Uses equals on the stop and reads items before the removal below, so the
                    // same row leaves both lists.
                    list.remove(items.get(position));
                }
            }
            items.remove(position);
            notifyItemRemoved(position);
        }

        class BusstopViewHolder extends RecyclerView.ViewHolder {
            public TextView tvName;
            public TextView tvRegion;
            public TextView tvNo;
            public BusstopViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped row's adapter position selects the stop that is opened.
                        int pos = getAdapterPosition();
                        BusstopVo vo = getItem(pos);
                        Intent intent = new Intent(getActivity(), BusStopAct.class);
                        // The chosen stop, including its coordinates, is passed to BusStopAct
                        // under these extra keys.
                        intent.putExtra("BUSSTOP_ID", vo.id);
                        intent.putExtra("BUSSTOP_NM", vo.name);
                        intent.putExtra("BUSSTOP_NO", vo.no);
                        intent.putExtra("BUSSTOP_REGION", vo.region);
                        // The coordinate strings are parsed here, so a value that is not a number
                        // throws before the activity starts or the stop is recorded.
                        intent.putExtra("LON", Double.parseDouble(vo.lng));
                        intent.putExtra("LAT", Double.parseDouble(vo.lat));
                        getActivity().startActivity(intent);
                        // Saved after launch; this screen lists it with the recent stops once
                        // searchRecent runs again.
                        RecentResultHelper.addBusstop(getContext(), vo);
                    }
                });

                tvName = itemView.findViewById(R.id.tv_name);
                tvRegion = itemView.findViewById(R.id.tv_region);
                tvNo = itemView.findViewById(R.id.tv_no);
            }
            public void onBind(BusstopVo vo) {
                tvName.setText(vo.name);
                tvRegion.setText(vo.region);
                tvNo.setText(vo.no);
            }
        }
    }
}
