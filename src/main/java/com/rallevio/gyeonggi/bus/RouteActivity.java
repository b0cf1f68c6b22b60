/*
 * Shows one bus route as a scrollable list of its stops, with live bus positions, a stop-name
 * search, a timetable sheet and a bookmark sheet. onCreate reads the route identity from the
 * launching intent, wires the list, a Dial slider, the search controls and two bottom sheets, then
 * starts two background loads. search() and searchSchedule() fetch data on worker threads and pass
 * results to the main-thread handler as message codes -1, 1, 2 and 3, which fill the adapters, the
 * subtitle and the dial. The list field is written by the fetch thread and read by the handler,
 * the search watcher and row binding, while searchIndexList and selectSearchIndex are shared
 * between the search controls and onBind, which styles the current match.
 */
package com.rallevio.gyeonggi.bus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.rallevio.gyeonggi.bus.databinding.ActivityRouteBinding;
import com.rallevio.gyeonggi.bus.helper.ADHelper;
import com.rallevio.gyeonggi.bus.helper.Api35Helper;
import com.rallevio.gyeonggi.bus.helper.BimsHelper;
import com.rallevio.gyeonggi.bus.helper.BookmarkHelper;
import com.rallevio.gyeonggi.bus.ui.Dial;
import com.rallevio.gyeonggi.bus.ui.ProgressDialog;
import com.rallevio.gyeonggi.bus.view.ItemTouchHelperCallback;
import com.rallevio.gyeonggi.bus.view.ItemTouchHelperListener;
import com.rallevio.gyeonggi.bus.vo.BookmarkVo;
import com.rallevio.gyeonggi.bus.vo.RouteLocateVo;
import com.rallevio.gyeonggi.bus.vo.RouteScheduleVo;
import com.rallevio.gyeonggi.bus.vo.RouteVo;
import com.rallevio.gyeonggi.bus.widget.BusWidgetHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class RouteActivity extends BaseAct {

    private ActivityRouteBinding binding;
    ProgressDialog progressDialog;
    /**
     * Route identity copied from the intent extras in onCreate: id and typeCd are the arguments of
     * every route fetch, no and route feed the toolbar and the bookmark, and busstopId, when set,
     * marks one stop and scrolls to it.
     */
    String id;
    String no;
    String typeCd;
    String type;
    String route;
    String busstopId;

    ListView lvSchedule;

    RouteAdapter adapter;
    RecyclerView rvList;
    /**
     * Stops as last returned by the fetch thread; null until the first fetch succeeds, which the
     * search watcher checks before matching.
     */
    ArrayList<RouteVo> list;

    ArrayList<RouteScheduleVo> schedueList;
    BottomSheetDialog bsdEdit, bsdSchedule;
    Dial dial;
    ItemTouchHelper helper;
    /**
     * Set when the dial starts a scroll, so the next idle event skips pushing the list position
     * back into the dial.
     */
    boolean isNoChangeScroll_rvList;

    // 검색용
    ArrayList<Integer> searchIndexList;
    /**
     * Position inside searchIndexList of the current match, or -1 when there is no match.
     */
    int selectSearchIndex = -1;

    /**
     * Row at the first completely visible position, updated each time a scroll settles.
     */
    RouteVo selectedVo;

    /**
     * Created on the main thread, so these branches run there. Code -1 reports a failed fetch, 1
     * fills the list and dial, 2 scrolls to a stop whose index is in the message data, and 3 fills
     * the timetable.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            try {
                if(msg.what == -1) {
                    Toast.makeText(RouteActivity.this, "버스노선정보를 얻을 수 없습니다.", Toast.LENGTH_LONG).show();
                    progressDialog.dismiss();
                }
                else if(msg.what == 1) {
                    adapter.setAllItem(list);
                    // When the intent gave no route text, the subtitle is built from the distinct
                    // regions of the stops, joined by commas; regions A, B, A give A,B or B,A,
                    // since HashSet order is not fixed.
                    if(route == null || "".equals(route)) {
                        HashSet<String> set = new HashSet<String>();
                        for(RouteVo listVo : list)
                            if(listVo.region != null)
                                set.add(listVo.region);
                        for(String dir : set) {
                            if(route == null || "".equals(route)) route = dir;
                            else route += "," + dir;
                        }
                        binding.toolbar.setSubtitle(route);
                    }
                    // The dial gets one step per stop and one marked index for each stop that has
                    // a bus on it; it stays hidden until this first successful load.
                    dial.setMax(list.size());
                    for(int i = 0; i < list.size(); i++) {
                        if(list.get(i).routeLocateVo != null) dial.addSelectIndex(i);
                    }
                    dial.setVisibility(View.VISIBLE);

                    progressDialog.dismiss();
                }
                else if(msg.what == 2) {
                    try {
                        int index = msg.getData().getInt("BUSSTOP_IDX");

                        // smoothScrollToPosition only scrolls until the target row is visible, so
                        // for later stops it aims three rows past the stop; with index 10 it
                        // scrolls toward row 13 and row 10 ends up above the bottom edge. The
                        // first three rows are scrolled to directly.
                        if(index < 3) rvList.smoothScrollToPosition(index);
                        else rvList.smoothScrollToPosition(index + 3);

                    }
                    catch (Exception e) { Log.e("ERR", Log.getStackTraceString(e)); }
                }
                else if(msg.what == 3) {
                    lvSchedule.setAdapter(new ScheduleAdapter(RouteActivity.this, 0, schedueList));
                }
            }
            catch(Exception e) {
                Log.e("ERR", Log.getStackTraceString(e));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        progressDialog = new ProgressDialog(this);

        Intent intent = getIntent();
        id = intent.getStringExtra("BUS_ID");
        no = intent.getStringExtra("BUS_NO");
        typeCd = intent.getStringExtra("BUS_TYPE_CD");
        type = intent.getStringExtra("BUS_TYPE");
        route = intent.getStringExtra("BUS_ROUTE");
        busstopId = intent.getStringExtra("BUSSTOP_ID");

        binding = ActivityRouteBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        Api35Helper.edgeToEdge(this);


        Toolbar toolbar = binding.toolbar;
        toolbar.setTitle(no);
        toolbar.setSubtitle(route);

        setSupportActionBar(toolbar);

        searchIndexList = new ArrayList<>();

        rvList = binding.rvList;
        adapter = new RouteAdapter();
        rvList.setAdapter(adapter);
        rvList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Runs only once a scroll has settled: the first completely visible row becomes
                // selectedVo and all rows are rebound. The layout manager returns -1 when no row
                // is fully visible, and getItem then throws into the catch below.
                if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rvList.getLayoutManager();
                    int firstCompletelyVisiblePos = linearLayoutManager.findFirstCompletelyVisibleItemPosition();

                    try {
                        RouteAdapter adapter = (RouteAdapter) rvList.getAdapter();
                        selectedVo = adapter.getItem(firstCompletelyVisiblePos);
                        adapter.notifyDataSetChanged();

                        // A scroll started by the dial already matches the dial, so the flag is
                        // cleared and the dial is left alone; any other scroll moves the dial to
                        // the list position.
                        if (isNoChangeScroll_rvList) {
                            isNoChangeScroll_rvList = false;
                            return;
                        }

                        dial.setProgress(firstCompletelyVisiblePos);
                        dial.invalidate();

                    }
                    catch(Exception e) { Log.e("ERR", Log.getStackTraceString(e)); }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        // Drag and swipe gestures reach the adapter's onItemMove and onItemSwipe, which change
        // only the adapter's own copy of the rows, not list.
        helper = new ItemTouchHelper(new ItemTouchHelperCallback(adapter));
        helper.attachToRecyclerView(rvList);

        dial = binding.dial;
        dial.setIndicatorColor(Color.parseColor("#30b5c8"));
        dial.setProgressPrimaryColor(Color.parseColor("#30b5c8"));
        dial.setVisibility(View.GONE);

        dial.setOnProgressChangedListener(new Dial.onProgressChangedListener() {
            @Override
            public void onProgressChanged(int progress) {
                try {
                    // Subtracts one from the dial progress to get the list position, so progress 5
                    // scrolls to row 4. The flag is set after the call because the idle event that
                    // clears it arrives later on this same thread.
                    rvList.smoothScrollToPosition(progress - 1);
                    isNoChangeScroll_rvList = true;
                }
                catch (Exception e) { Log.e("ERR", Log.getStackTraceString(e)); }
            }
        });

        View editSheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_edit_bookmark, null);
        bsdEdit = new BottomSheetDialog(this);
        bsdEdit.setContentView(editSheetView);

        // Both sheets are built once here and later only shown or hidden, so their views and
        // listeners last for the whole activity.
        TextView etEditName = bsdEdit.findViewById(R.id.et_edit_name);
        TextView tvEditCancel = bsdEdit.findViewById(R.id.tv_edit_cancel);

        tvEditCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bsdEdit.hide();
            }
        });

        TextView tvEditOk = bsdEdit.findViewById(R.id.tv_edit_save);
        tvEditOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String title = etEditName.getText().toString();
                // An empty name is rejected with a toast; otherwise a bus bookmark holding the
                // route id, number and route text is stored and the home widget broadcast is sent.
                if("".equals(title)) {
                    Toast.makeText(RouteActivity.this, "즐겨찾기를 입력하세요.", Toast.LENGTH_SHORT).show();
                }
                else {
                    BookmarkVo vo = BookmarkVo.getInstanceForBus(title, id, no, route);
                    BookmarkHelper.addBookmark(RouteActivity.this, vo);
                    BusWidgetHelper.sendBroadcast(RouteActivity.this);

                    Toast.makeText(RouteActivity.this, "즐겨찾기가 등록되었습니다.", Toast.LENGTH_SHORT).show();
                    bsdEdit.hide();
                }
            }
        });

        View scheduleView = getLayoutInflater().inflate(R.layout.activity_route_schedule, null);
        bsdSchedule = new BottomSheetDialog(this);
        bsdSchedule.setContentView(scheduleView);
        // Dragging is turned off so swiping inside the timetable list cannot pull the sheet down.
        bsdSchedule.getBehavior().setDraggable(false);

        lvSchedule = bsdSchedule.findViewById(R.id.lv_schedule);
        TextView tvScheduleClose = bsdSchedule.findViewById(R.id.tv_schedule_close);

        tvScheduleClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bsdSchedule.hide();
            }
        });


        binding.etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction (TextView v, int actionId, KeyEvent event){
                // Done or Enter is consumed and does nothing further, since matching already runs
                // on every text change.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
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

                // An empty box discards all matches and hides the clear button and the counter.
                if(s.toString().length() == 0) {
                    searchIndexList.clear();
                    selectSearchIndex = -1;
                    binding.ivClearText.setVisibility(View.GONE);
                    binding.tvCnt.setVisibility(View.GONE);
                }
                else {

                    // Text typed before the first fetch has finished returns here, leaving the
                    // matches and the rows untouched.
                    if(list == null) return;

                    String searchStr = binding.etSearch.getText().toString();
                    Log.i("JDK", searchStr);

                    // Old matches are discarded before each new scan, so the counter always
                    // reflects the current text only.
                    searchIndexList.clear();
                    selectSearchIndex = -1;

                    // 해당 정류장 검색
                    for(int i = 0; i < list.size(); i++) {
                        RouteVo vo = list.get(i);
                        int idx = vo.busstopName.indexOf(searchStr);
                        if(idx >= 0) {
                            searchIndexList.add(i);
                        }
                    }

                    Log.i("JDK", "Size : " + searchIndexList.size());

                    if(searchIndexList.size() > 0) {
                        selectSearchIndex = 0;                                               // 최초 select 위치 0으로 이동

                        Log.i("JDK", "Index : " + searchIndexList.get(selectSearchIndex));


                        rvList.smoothScrollToPosition(searchIndexList.get(selectSearchIndex));
                        binding.tvCnt.setText((selectSearchIndex + 1) + "/" + searchIndexList.size());
                    }
                    else {
                        // No match shows 0/0 and leaves selectSearchIndex at -1.
                        binding.tvCnt.setText("0/0");
                    }

                    binding.ivClearText.setVisibility(View.VISIBLE);
                    binding.tvCnt.setVisibility(View.VISIBLE);
                }

                // Rebinds every row so onBind can move the bold italic style to the current match
                // or clear it.
                rvList.getAdapter().notifyDataSetChanged();

            }

    });

       binding.ivClearText.setVisibility(View.GONE);
       binding.ivClearText.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // Clearing the text goes through the watcher's empty-text branch, which resets the
               // matches.
               binding.etSearch.setText("");
           }
       });

       binding.ivUp.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               // Steps to the previous match and wraps from the first to the last: with two
               // matches at position 0 it moves to position 1 and shows 2/2.
               if(searchIndexList.size() == 0) return;

               selectSearchIndex -=  1;
               if(selectSearchIndex < 0) {
                   selectSearchIndex = searchIndexList.size() - 1;
               }

               rvList.smoothScrollToPosition(searchIndexList.get(selectSearchIndex));
               binding.tvCnt.setText((selectSearchIndex + 1) + "/" + searchIndexList.size());

               rvList.getAdapter().notifyDataSetChanged();

               hideSoftKeyboad(binding.etSearch);
           }
       });

       binding.ivDown.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               if(searchIndexList.size() == 0) return;

               // Steps to the next match and wraps back to the first after the last, so two
               // matches at position 1 go to 0 and show 1/2.
               selectSearchIndex += 1;

               if(selectSearchIndex >= searchIndexList.size()) {
                   selectSearchIndex = 0;
               }

               rvList.smoothScrollToPosition(searchIndexList.get(selectSearchIndex));
               binding.tvCnt.setText((selectSearchIndex + 1) + "/" + searchIndexList.size());

               rvList.getAdapter().notifyDataSetChanged();

               hideSoftKeyboad(binding.etSearch);
           }
       });

        // Route stops and the timetable load on separate threads at the same time; each shows the
        // progress dialog first.
        search(id, typeCd);
        searchSchedule(id);

        ADHelper.settingAd(this, binding.flBanner);
    }

    @Override
    public void onBackPressed() {
        // The widget broadcast is sent on every back press, whether or not a bookmark was added.
        BusWidgetHelper.sendBroadcast(this);
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_route, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.menu_schedule) {
            bsdSchedule.show();
            return true;
        }
        else if(id == R.id.menu_bookmark) {
            // The bookmark sheet opens with the route number filled in as the default name.
            TextView ettitle = bsdEdit.findViewById(R.id.et_edit_name);
            ettitle.setText(no);
            bsdEdit.show();
            return true;
        }
        else if(id == R.id.menu_refresh) {
            // this. is needed because the local id holds the menu item id.
            search(this.id, this.typeCd);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    class RouteAdapter extends RecyclerView.Adapter<RouteAdapter.RouteViewHolder> implements ItemTouchHelperListener {

        /**
         * The adapter's own copy of the rows, refilled by setAllItem; drag and swipe change it
         * without touching list.
         */
        ArrayList<RouteVo> items = new ArrayList<RouteVo>();

        @Override
        public RouteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.activity_route_item, parent, false);

            return new RouteViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RouteViewHolder holder, int position) {
            RouteVo item = items.get(position);
            holder.onBind(item);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public ArrayList<RouteVo> getItems() {
            return items;
        }

        public RouteVo getItem(int position) {
            return items.get(position);
        }

        /**
         * Each bulk or single change notifies a full data change, so every visible row is rebound.
         */
        public void addItem(RouteVo item) {
            items.add(item);
            this.notifyDataSetChanged();
        }

        public void setAllItem(List<RouteVo> list) {
            items.clear();
            items.addAll(list);
            this.notifyDataSetChanged();
        }

        public void addAllItem(List<RouteVo> list) {
            items.addAll(list);
            this.notifyDataSetChanged();
        }

        public void clearAllItem() {
            items.clear();
            this.notifyDataSetChanged();
        }

        @Override
        public boolean onItemMove(int fromPos, int toPos) {
            // Removes then reinserts, so moving row 1 to 3 in [a, b, c, d] gives [a, c, d, b]; the
            // insert index is applied after the removal.
            RouteVo item = items.get(fromPos);
            items.remove(fromPos);
            items.add(toPos, item);

            notifyItemMoved(fromPos, toPos);

            return true;
        }

        @Override
        public void onItemSwipe(int position) {
            // A swiped row leaves only the adapter's copy, so the next refresh, which calls
            // setAllItem with a new fetch, shows it again.
            items.remove(position);
            notifyItemRemoved(position);
        }

        class RouteViewHolder extends RecyclerView.ViewHolder {

            public LinearLayout llRow;
            public LinearLayout llRouteBus;
            public TextView tvBusNumber;
            public ImageView ivBus;
            public ImageView ivRouteBusstop;
            public TextView tvBusstopName;
            public TextView tvBusstopNo;

            public RouteViewHolder(View v) {
                super(v);

                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Rows with no stop number are ignored; others open the stop screen with
                        // its id, name, number and coordinates, which are parsed from text, so lng
                        // and lat must be numeric strings or parseDouble throws.
                        int index = getAdapterPosition();
                        RouteVo vo = getItem(index);

                        if(vo.busstopNo == null || "".equals(vo.busstopNo))
                            return;

                        Intent intent = new Intent(RouteActivity.this, BusStopAct.class);
                        intent.putExtra("BUSSTOP_ID", vo.busstopId);
                        intent.putExtra("BUSSTOP_NM", vo.busstopName);
                        intent.putExtra("BUSSTOP_NO", vo.busstopNo);
                        intent.putExtra("LON", Double.parseDouble(vo.lng));
                        intent.putExtra("LAT", Double.parseDouble(vo.lat));
                        startActivity(intent);
                    }
                });

                llRow = v.findViewById(R.id.ll_row);
                llRouteBus = v.findViewById(R.id.ll_route_bus);
                tvBusNumber = v.findViewById(R.id.tv_bus_number);
                ivBus = v.findViewById(R.id.iv_bus);
                ivRouteBusstop = v.findViewById(R.id.iv_route_busstop);
                tvBusstopName = v.findViewById(R.id.tv_busstop_name);
                tvBusstopNo = v.findViewById(R.id.tv_busstop_no);
            }

            public void onBind(RouteVo vo) {

                Log.d("BUS", vo.toString());

                // The stop named by the intent is highlighted; other rows are shaded by isGoUp,
                // white when true and light grey when false.
                if(busstopId != null && busstopId.equals(vo.busstopId))
                    llRow.setBackgroundColor(Color.parseColor("#FFFFDF"));
                else if(vo.isGoUp)
                    llRow.setBackgroundColor(Color.parseColor("#ffffff"));
                else
                    llRow.setBackgroundColor(Color.parseColor("#f5f5f5"));

                // 버스아이콘
                if(vo.routeLocateVo == null) {
                    // INVISIBLE rather than GONE keeps the bus column's space, so stop names stay
                    // aligned whether or not a bus is shown.
                    llRouteBus.setVisibility(View.INVISIBLE);
                }
                else {
                    llRouteBus.setVisibility(View.VISIBLE);

                    // The bus icon sits at the top, centre or bottom of the row by vAlign; any
                    // other value keeps whatever gravity the recycled row had before.
                    if(vo.routeLocateVo.vAlign == RouteLocateVo.TOP)
                        llRouteBus.setGravity(Gravity.TOP);
                    else if(vo.routeLocateVo.vAlign == RouteLocateVo.CENTER)
                        llRouteBus.setGravity(Gravity.CENTER);
                    else if(vo.routeLocateVo.vAlign == RouteLocateVo.BOTTOM)
                        llRouteBus.setGravity(Gravity.BOTTOM);

                    // 뒤 4자리
                    String leftBusnum = vo.routeLocateVo.busNumber.substring(vo.routeLocateVo.busNumber.length() - 4);
                    // Shows only the last four characters of the bus number, with density info on
                    // a second line when present, so a number ending in 1234 with info X shows
                    // 1234 above X. A number shorter than four characters makes substring throw.
                    String busnum = leftBusnum;
                    if(vo.routeLocateVo.desityInfo != null && !"".equals(vo.routeLocateVo.desityInfo))
                        busnum = leftBusnum + "\n" + vo.routeLocateVo.desityInfo;

                    tvBusNumber.setText(busnum);
                }

                // 정류장 아이콘
                ivRouteBusstop.setColorFilter(vo.color);
                tvBusstopName.setText(vo.busstopName);

                // The row is looked up in list, which searchIndexList indexes, rather than in
                // items, so the current match stays bold italic even after rows are dragged to new
                // positions.
                if(searchIndexList != null && list != null
                        && searchIndexList.size() > 0
                        && searchIndexList.get(selectSearchIndex) == list.indexOf(vo)) {
                    tvBusstopName.setTypeface(null, Typeface.BOLD_ITALIC);
                }
                else {
                    tvBusstopName.setTypeface(null, Typeface.NORMAL);
                }

                // The label is the stop number and region separated by a space, either one alone
                // when the other is null, or null when both are missing.
                String busstopNo = null;
                if(vo.busstopNo != null && vo.region != null) {
                    busstopNo = vo.busstopNo + " " + vo.region;
                }
                else if(vo.busstopNo != null) {
                    busstopNo = vo.busstopNo;
                }
                else if(vo.region != null) {
                    busstopNo = vo.region;
                }

                tvBusstopNo.setText(busstopNo);
            }
        }
    }


    /**
     * The timetable has two row kinds: TP_TITLE is a section title and any other type is a time row.
     */
    private class ScheduleAdapter extends ArrayAdapter<RouteScheduleVo> {

        public ArrayList<RouteScheduleVo> items;

        public ScheduleAdapter(Context context, int textViewResourceId, ArrayList<RouteScheduleVo> objects) {
            super(context, textViewResourceId, objects);
            items = objects;
        }

        /**
         * Each call inflates a fresh layout for the row's kind instead of reusing convertView, so
         * a title view is never reused for a time row or the reverse.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            final RouteScheduleVo vo = getItem(position);
            LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            if(vo.type == RouteScheduleVo.TP_TITLE) {
                v = vi.inflate(R.layout.activity_route_schedule_title_item, null);

                TextView tvTitle   = v.findViewById(R.id.tv_title);

                tvTitle.setText(vo.title);
            }
            else {
                v = vi.inflate(R.layout.activity_route_schedule_time_item, null);

                TextView tvPeekAlloc = v.findViewById(R.id.tv_peek_alloc);
                TextView tvUpTime = v.findViewById(R.id.tv_uptime);
                TextView tvDownTime = v.findViewById(R.id.tv_downtime);

                tvPeekAlloc.setText(vo.peekAlloc);
                tvUpTime.setText(vo.upTime);
                tvDownTime.setText(vo.downTime);
            }

            return v;
        }
    }

    private void search(final String id, final String typeCd) {
        // Shows the progress dialog; the handler dismisses it on message -1 or 1.
        progressDialog.show();

        new Thread() {
            public void run() {
                // up to 5 attempts
                for(int i = 0; i < 5; i++) {
                    try {
                        list = BimsHelper.getRouteList(id, typeCd);
                        break;
                    }
                    catch(Exception e) {
                        // The first four failures retry at once with no delay; only the fifth is
                        // logged and reported as -1, which ends the thread without touching list.
                        if(i < 4) continue;
                        Log.e("ERR", Log.getStackTraceString(e));
                        handler.sendEmptyMessage(-1);
                        return;
                    }
                }

                try {
                    // Message 1 is queued before any scroll message, so the adapter is filled
                    // before a scroll to the intent's stop runs.
                    handler.sendEmptyMessage(1);

                    if(busstopId != null && busstopId.length() > 0) {
                        // Every stop whose id equals busstopId sends its own scroll message 100 ms
                        // apart, so a route that passes the stop twice scrolls to the first and
                        // then to the second.
                        for(RouteVo vo : list) {
                            if(busstopId.equals(vo.busstopId)) {
                                Thread.sleep(100);
                                Bundle b = new Bundle();
                                int index = list.indexOf(vo);

                                b.putInt("BUSSTOP_IDX", index);
                                android.os.Message msg = handler.obtainMessage();
                                msg.what = 2;
                                msg.setData(b);
                                handler.sendMessage(msg);
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("ERR", Log.getStackTraceString(e));
                    handler.sendEmptyMessage(-1);
                }
            }
        }.start();
    }

    private void searchSchedule(final String id) {
        if(progressDialog != null)
            progressDialog.show();

        new Thread() {
            public void run() {
                try {
                    // Waits 10 ms, then fetches the timetable; message 3 sets a new adapter on the
                    // sheet's list. A failure is only logged, so the timetable keeps no rows.
                    Thread.sleep(10);
                    schedueList = BimsHelper.getRouteScheduleList(id);
                    handler.sendEmptyMessage(3);
                } catch (Exception e) {
                    Log.e("ERR", Log.getStackTraceString(e));
                }
            }
        }.start();
    }

    /**
     * Closes the soft keyboard for the given view's window; the up and down buttons call it so the
     * list is not covered while stepping through matches.
     */
    private void hideSoftKeyboad(View view){

        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
