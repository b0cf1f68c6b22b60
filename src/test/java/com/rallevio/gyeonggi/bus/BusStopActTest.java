/*
 * Drives the stop screen from a search in MainAct's stop tab: the arrival list and its two sort
 * orders, stars, refresh and a failed load, the bookmark form opened from the stop's menu, the map
 * screen, and the live route page of a bus. openStop and loaded hand the tests a BusStopAct whose
 * list has an adapter and whose progress layout is gone, which is taken as the end of a load. The
 * sort choice and the stars outlast the activity, so later steps in a test depend on the ones
 * before them.
 */
package com.rallevio.gyeonggi.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rallevio.gyeonggi.bus.bean.ArrivalVo;
import com.rallevio.gyeonggi.bus.bean.BookmarkVo;
import com.rallevio.gyeonggi.bus.helper.DatabaseHelper;
import com.rallevio.gyeonggi.bus.helper.ServerUrl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

/** A stop's arrivals (BusStopAct) and its bookmark screen, opened from the 정류소 tab. */
@RunWith(RobolectricTestRunner.class)
public class BusStopActTest extends AppTestCase {

    /** Searches 경기도청 in the 정류소 tab of main and opens it. */
    private BusStopAct openStop(MainAct main) {
        // Index 2 is the 정류소 tab, going by the tab labels checked in MainActTest.
        openFirstResult(main, 2, "경기도청");
        return loaded(next(main, BusStopAct.class));
    }

    private static BusStopAct loaded(BusStopAct act) {
        // A load counts as finished only once the progress layout is gone again, not merely when
        // some adapter is present, so a refresh is not mistaken for done while it runs.
        waitFor(() -> act.lvBusArrival.getAdapter() != null && act.llProgressLayout.getVisibility() == View.GONE);
        return act;
    }

    private static ArrayList<String> busNos(BusStopAct act) {
        ArrayList<String> nos = new ArrayList<>();
        ListAdapter adapter = act.lvBusArrival.getAdapter();
        // Reads each row's bus number from the adapter's items, in the order they are shown.
        for (int i = 0; i < adapter.getCount(); i++) nos.add(((ArrivalVo) adapter.getItem(i)).no);
        return nos;
    }

    @Test
    public void arrivalsSortStarRefreshAndOpenABus() {
        MainAct main = startMain();
        BusStopAct act = openStop(main);
        assertEquals("경기도청", act.getSupportActionBar().getTitle());
        assertEquals("01015", act.getSupportActionBar().getSubtitle());
        // Checked means ordering by arrival time, which is what a first start shows.
        assertTrue(act.chArrivalSort.isChecked());
        ListAdapter adapter = act.lvBusArrival.getAdapter();
        assertEquals(4, adapter.getCount());
        // Each arrivalTime1 is parsed as a whole number of minutes and must not be smaller than
        // the one before it.
        for (int i = 1; i < 4; i++) {
            assertTrue(Integer.parseInt(((ArrivalVo) adapter.getItem(i - 1)).arrivalTime1) <= Integer.parseInt(((ArrivalVo) adapter.getItem(i)).arrivalTime1));
        }
        View row = adapter.getView(0, null, act.lvBusArrival);
        // The first row's text is either the arriving-soon label or a minute count followed by the
        // expected-arrival wording, with anything after it.
        assertTrue(((TextView) row.findViewById(R.id.tv_bus_arrival1)).getText().toString().matches("(곧도착|\\d+분후 도착예정).*"));

        // by bus number, kept for the next start
        act.chArrivalSort.setChecked(false);
        // Unchecking reloads the list in number order: 1, 13-4, 91, 1007, so 13-4 sorts after 1
        // and before 91, and 1007 comes last.
        loaded(act);
        assertEquals("[1, 13-4, 91, 1007]", busNos(act).toString());
        // A new activity built from the same intent starts unchecked, so the choice is stored
        // outside the activity.
        BusStopAct again = loaded(Robolectric.buildActivity(BusStopAct.class, act.getIntent()).setup().get());
        assertTrue(!again.chArrivalSort.isChecked());

        // a star keeps the bus first, here and on the next load
        int index = busNos(again).indexOf("1007");
        // The star in a newly made row view still reaches the activity: the list re-sorts at once,
        // with 1007 moved to the top.
        again.lvBusArrival.getAdapter().getView(index, null, again.lvBusArrival).findViewById(R.id.iv_star).performClick();
        assertEquals("[1007, 1, 13-4, 91]", busNos(again).toString());
        ListAdapter before = again.lvBusArrival.getAdapter();
        // The refresh icon and, below, the refresh menu item both build a new adapter, and the
        // starred bus stays first after the reload.
        again.ivRefreshIcon.performClick();
        loaded(again);
        assertNotSame(before, again.lvBusArrival.getAdapter());
        assertEquals("[1007, 1, 13-4, 91]", busNos(again).toString());
        before = again.lvBusArrival.getAdapter();
        shadowOf(again).clickMenuItem(R.id.menu_refresh);
        loaded(again);
        assertNotSame(before, again.lvBusArrival.getAdapter());

        // a failed load
        System.setProperty(ServerUrl.PROPERTY, "http://127.0.0.1:1");
        again.ivRefreshIcon.performClick();
        loaded(again);
        assertEquals(again.getString(R.string.error_msg), ShadowToast.getTextOfLatestToast());

        // a bus opens its live route page
        again.lvBusArrival.performItemClick(null, 0, 0);
        Intent bus = shadowOf(again).getNextStartedActivity();
        assertEquals(RealTimeBusAct.class.getName(), bus.getComponent().getClassName());
        assertEquals(200001007, bus.getIntExtra("BUS_ID", 0));
        assertEquals("1007", bus.getStringExtra("BUS_NO"));
    }

    @Test
    public void bookmarkOfTheStopIsSavedWithItsQuickWindowAndRefusesAWrongOne() {
        MainAct main = startMain();
        BusStopAct stop = openStop(main);
        shadowOf(stop).clickMenuItem(R.id.menu_bookmark);
        CreateModifyBookmarkAct act = next(stop, CreateModifyBookmarkAct.class);
        // The form opens prefilled from the stop, with the stop name also used as the bookmark's
        // default name.
        assertEquals("경기도청", act.etName.getText().toString());
        assertEquals("경기도청", act.tvBusstopNm.getText().toString());
        assertEquals("01015", act.tvBusstopNo.getText().toString());

        // back asks first
        act.onBackPressed();
        assertEquals("취소하시겠습니까?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The negative answer only closes the question; the form stays open.
        clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(!act.isFinishing());

        act.cbQuick.setChecked(true);
        act.tvStime.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // A start of 10:00 and an end of 09:05 make a window the save refuses; the labels show
        // hours with two digits.
        picker.updateTime(10, 0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        act.tvEtime.performClick();
        picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(9, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("10:00", act.tvStime.getText().toString());
        assertEquals("09:05", act.tvEtime.getText().toString());
        act.tvMon.performClick();
        act.tvWed.performClick();
        act.etName.setText("출근");

        shadowOf(act).clickMenuItem(R.id.menu_save);
        // Validation runs only after the confirmation's positive button, and the wrong window
        // leaves the table empty.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("퀵도착정보 표시 시간을 정확하게 입력하세요.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, DatabaseHelper.selectBookmarkAll().size());

        // Setting the label text is enough to make 07:30 to 09:05 valid, so the save reads the
        // labels rather than the pickers.
        act.tvStime.setText("07:30");
        shadowOf(act).clickMenuItem(R.id.menu_save);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(act.isFinishing());
        // The saved row also carries the stop id and latitude, which the form never shows and
        // which came along from the stop screen.
        BookmarkVo saved = DatabaseHelper.selectBookmarkAll().get(0);
        assertEquals("출근", saved.name);
        assertEquals("경기도청", saved.busstopNm);
        assertEquals("01015", saved.busstopNo);
        assertEquals("200000015", saved.busstopId);
        // Monday and Wednesday were toggled on; Tuesday was never touched and stays off.
        assertTrue(saved.isQuick && saved.isMon && saved.isWed && !saved.isTue);
        assertEquals("07:30", saved.stime);
        assertEquals("09:05", saved.etime);
        assertEquals(37.2747, saved.lat, 1e-9);

        // it shows in the 즐겨찾기 tab
        BookmarkFrag tab = (BookmarkFrag) tab(main, 0);
        assertEquals(1, tab.lvBookmark.getAdapter().getCount());
        // The bookmark tab lists the entry at once; its row text includes all seven day labels,
        // not only the days that are set.
        assertEquals("출근 경기도청 01015 07:30 ~ 09:05 일 월 화 수 목 금 토",
                texts(tab.lvBookmark.getAdapter().getView(0, null, tab.lvBookmark)));
    }

    @Test
    public void mapCentresOnTheStopAndItsInfoWindowOpensTheStop() {
        BusStopAct stop = openStop(startMain());
        // The map screen centres on the stop's coordinates, and its info window shows the name and
        // number on two lines.
        shadowOf(stop).clickMenuItem(R.id.menu_map);
        MapFragAct map = next(stop, MapFragAct.class);
        idle();
        String shown = texts(map.findViewById(android.R.id.content));
        assertTrue(shown, shown.contains("지도 중심 37.2747, 127.0089"));
        assertTrue(shown, shown.contains("경기도청\n01015"));
        View infoWindow = null;
        // The info window is taken to be the touchable TextView whose text starts with the stop
        // name; clicking it opens that stop again, found by its id.
        for (View v : map.findViewById(android.R.id.content).getTouchables()) {
            if (v instanceof TextView && ((TextView) v).getText().toString().startsWith("경기도청")) infoWindow = v;
        }
        infoWindow.performClick();
        BusStopAct opened = next(map, BusStopAct.class);
        assertEquals("경기도청", opened.getSupportActionBar().getTitle());
        assertEquals("200000015", opened.busstopId);

        // a stop without coordinates has no map
        BusStopAct noPlace = Robolectric.buildActivity(BusStopAct.class,
                new Intent().putExtra("BUSSTOP_NM", "경기도청").putExtra("BUSSTOP_ID", "200000015")).setup().get();
        shadowOf(noPlace).clickMenuItem(R.id.menu_map);
        assertNull(shadowOf(noPlace).getNextStartedActivity());
    }

    @Test
    public void liveRoutePageLoadsItsBusAndBackWalksItsHistoryFirst() {
        BusStopAct stop = openStop(startMain());
        stop.lvBusArrival.performItemClick(null, 0, 0);
        RealTimeBusAct act = next(stop, RealTimeBusAct.class);
        // The web view's first load is the route page built from the BUS_ID extra.
        int busId = act.getIntent().getIntExtra("BUS_ID", 0);
        String page = "http://m.gbis.go.kr/jsp/routeInfo.jsp?turnSeq=1&routeId=" + busId;
        assertEquals(page, shadowOf(act.wvBusWeb).getLastLoadedUrl());
        // the page was shown, then a link in it followed
        shadowOf(act.wvBusWeb).pushEntryToHistory(page);
        shadowOf(act.wvBusWeb).pushEntryToHistory("http://m.gbis.go.kr/jsp/other.jsp");
        // With two history entries the first back steps the web view back once and keeps the
        // activity; from the first entry there is nothing to go back to, so the second back
        // finishes it.
        act.onBackPressed();
        assertEquals(1, shadowOf(act.wvBusWeb).getGoBackInvocations());
        assertTrue(!act.isFinishing());
        act.onBackPressed();
        assertTrue(act.isFinishing());
    }
}
