/*
 * Drives the bus tab and the stop tab of MainAct under Robolectric against the test server from
 * AppTestCase, whose delayMillis the tests set to hold answers back. Each test checks that
 * searches which are too short give a toast and load nothing. It then checks that results come a
 * page at a time until an empty page sets searchPage to -1, and that opening rows and then
 * clearing the search box lists the opened items newest first. Finally it checks that a second
 * search sent before the first answers leaves only the second search's rows.
 */
package com.rallevio.gyeonggi.bus.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.rallevio.gyeonggi.bus.AppTestCase;
import com.rallevio.gyeonggi.bus.BusStopAct;
import com.rallevio.gyeonggi.bus.MainAct;
import com.rallevio.gyeonggi.bus.MapFragAct;
import com.rallevio.gyeonggi.bus.R;
import com.rallevio.gyeonggi.bus.RouteActivity;
import com.rallevio.gyeonggi.bus.view.ItemTouchHelperCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The 버스 and 정류소 tabs of MainAct against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends AppTestCase {

    private static String row(RecyclerView rv, int position) {
        // A RecyclerView only has holders for laid-out positions, so the row is scrolled into view
        // and laid out before findViewHolderForAdapterPosition; otherwise it returns null.
        rv.scrollToPosition(position);
        idle();
        return texts(rv.findViewHolderForAdapterPosition(position).itemView);
    }

    private static void search(Fragment f, String text) {
        ((EditText) f.getView().findViewById(R.id.et_search)).setText(text);
        f.getView().findViewById(R.id.iv_search).performClick();
    }

    /** Scrolls to the end of rv and, while the next page loads, away and back: it is asked for once. */
    private static void scrollToTheEnd(RecyclerView rv) {
        // The large scroll reaches the end and asks for the next page; the short scroll away and
        // back reaches the end again while that page is still loading.
        rv.scrollBy(0, 10000);
        rv.scrollBy(0, -50);
        rv.scrollBy(0, 50);
    }

    /** Searches first and, before it answers, second; waits until both have answered. */
    private static void searchAgainBeforeTheAnswer(Fragment f, String first, String second, Dialog progress) throws Exception {
        // The 300 ms delay keeps the first search unanswered while the second is sent.
        server.delayMillis = 300;
        search(f, first);
        search(f, second);
        waitFor(() -> !progress.isShowing());
        // After the progress dialog hides, 700 ms is longer than the 300 ms delay, so the other
        // answer has also come back before idle runs what it posted.
        Thread.sleep(700);
        idle();
    }

    @Test
    public void busTabSearchesPageByPageAndKeepsTheRecentBuses() throws Exception {
        MainAct act = startMain();
        BusFragment f = (BusFragment) tab(act, 1);

        // An empty search shows a toast and leaves the list empty.
        search(f, "");
        assertEquals("버스번호를 입력 후 검색하세요.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, f.adapter.getItemCount());
        // an editor action that comes with no key event
        ((EditText) f.getView().findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        search(f, "1");
        waitFor(() -> f.adapter.getItemCount() == 10);
        assertEquals("1 일반 수원", row(f.rvList, 0));
        // scrolled to the end: the next page, then an empty one, which ends paging
        scrollToTheEnd(f.rvList);
        // searchPage is already 2 right after the scroll, and it stays 2 although the end was
        // reached twice.
        assertEquals(2, f.searchPage);
        waitFor(() -> f.adapter.getItemCount() == 12);
        assertEquals("720-1 일반 수원,용인", row(f.rvList, 11));
        // Page 3 starts at hit 20 of 12, so it comes back empty and paging ends.
        waitFor(() -> f.searchPage == -1);
        // Reaching the end after paging has ended must not load again: no progress shows and the
        // count stays 12.
        f.rvList.scrollBy(0, -50);
        f.rvList.scrollBy(0, 50);
        idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertFalse(progress.isShowing());
        assertEquals(12, f.adapter.getItemCount());

        // opening buses keeps them once each, newest first
        f.rvList.scrollToPosition(0);
        // Lays out the top rows so that positions 0 and 1 have holders to click.
        idle();
        // Clicks row 1, then 0, then 1 again; each click opens RouteActivity. Row 1 is bus 10, so
        // after the clear it is kept once and listed first, ahead of bus 1.
        for (int position : new int[]{1, 0, 1}) {
            f.rvList.findViewHolderForAdapterPosition(position).itemView.performClick();
            assertEquals(RouteActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        }
        // Clearing the search box turns the list into the recently opened buses.
        f.getView().findViewById(R.id.iv_clear_text).performClick();
        idle();
        assertEquals(2, f.adapter.getItemCount());
        assertEquals("10", f.adapter.getItem(0).no);
        assertEquals("1", f.adapter.getItem(1).no);

        // a row can be dragged to another place and swiped away
        ItemTouchHelperCallback callback = new ItemTouchHelperCallback(f.adapter);
        // Moving row 0 onto row 1 swaps them, so bus 1 comes first.
        callback.onMove(f.rvList, f.rvList.findViewHolderForAdapterPosition(0), f.rvList.findViewHolderForAdapterPosition(1));
        assertEquals("1", f.adapter.getItem(0).no);
        // Lays out again so the holder at position 0 is the moved row before it is swiped.
        idle();
        callback.onSwiped(f.rvList.findViewHolderForAdapterPosition(0), ItemTouchHelper.END);
        assertEquals(1, f.adapter.getItemCount());
        assertEquals("10", f.adapter.getItem(0).no);

        // a new search drops the rows of the one still loading
        searchAgainBeforeTheAnswer(f, "1", "720", f.progressDialog);
        // Only the single hit for 720 remains; no rows from the search for 1 show, though it was
        // sent first.
        assertEquals(1, f.adapter.getItemCount());
        assertEquals("720-1", f.adapter.getItem(0).no);
    }

    @Test
    public void stopTabRefusesShortSearchesPagesAndOpensTheStop() throws Exception {
        MainAct act = startMain();
        BusstopFragment f = (BusstopFragment) tab(act, 2);

        search(f, "");
        assertEquals("정류소를 입력 후 검색하세요.", ShadowToast.getTextOfLatestToast());
        // A one-character stop name is refused with its own toast and loads nothing.
        search(f, "수");
        assertEquals("정류소는 2자 이상 입력하세요.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, f.adapter.getItemCount());
        // an editor action that comes with no key event
        ((EditText) f.getView().findViewById(R.id.et_search)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        search(f, "수원");
        waitFor(() -> f.adapter.getItemCount() == 10);
        assertEquals("수원역 수원 01001", row(f.rvList, 0));
        scrollToTheEnd(f.rvList);
        assertEquals(2, f.searchPage);
        waitFor(() -> f.adapter.getItemCount() == 12);
        // Scrolling to row 11 reaches the end and asks for page 3, which comes back empty.
        row(f.rvList, 11);
        waitFor(() -> f.searchPage == -1);

        f.rvList.scrollToPosition(0);
        idle();
        // Opening the first stop starts BusStopAct, which shows the stop's name as its title and
        // its number as its subtitle.
        f.rvList.findViewHolderForAdapterPosition(0).itemView.performClick();
        BusStopAct stop = next(act, BusStopAct.class);
        assertEquals("수원역", stop.getSupportActionBar().getTitle());
        assertEquals("01001", stop.getSupportActionBar().getSubtitle());
        // The arrival list gets an adapter only once the stop's arrivals have loaded.
        waitFor(() -> stop.findViewById(R.id.lv_bus_arrival) != null
                && ((android.widget.ListView) stop.findViewById(R.id.lv_bus_arrival)).getAdapter() != null);
        shadowOf(stop).clickMenuItem(R.id.menu_map);
        MapFragAct map = next(stop, MapFragAct.class);
        // The map screen receives the stop's coordinates as extras; the delta of 1e-9 allows only
        // rounding.
        assertEquals(37.2663, map.getIntent().getDoubleExtra("LAT", 0), 1e-9);
        assertEquals(127.0005, map.getIntent().getDoubleExtra("LON", 0), 1e-9);

        // Opening row 1 and then row 0 makes 수원역 the newest entry and 수원시청 the next.
        f.rvList.findViewHolderForAdapterPosition(1).itemView.performClick();
        f.rvList.findViewHolderForAdapterPosition(0).itemView.performClick();
        f.getView().findViewById(R.id.iv_clear_text).performClick();
        idle();
        assertEquals(2, f.adapter.getItemCount());
        assertEquals("수원역", f.adapter.getItem(0).name);
        assertEquals("수원시청", f.adapter.getItem(1).name);

        // a new search drops the rows of the one still loading
        searchAgainBeforeTheAnswer(f, "수원", "광교", f.progressDialog);
        assertEquals(1, f.adapter.getItemCount());
        assertEquals("광교중앙역", f.adapter.getItem(0).name);
    }
}
