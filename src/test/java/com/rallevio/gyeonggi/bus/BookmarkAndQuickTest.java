/*
 * Robolectric tests of the 즐겨찾기 tab and the quick panel of MainAct, run against the bus
 * information server that AppTestCase starts. Bookmarks are written straight into the database
 * with DatabaseHelper.insertBookmark, then MainAct is started or restarted so its fragments read
 * them. Rows are checked by building each adapter view and joining its visible texts, and answers
 * from worker threads are awaited with waitFor, which idles the main looper until a view condition
 * holds.
 */
package com.rallevio.gyeonggi.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;

import com.rallevio.gyeonggi.bus.bean.ArrivalVo;
import com.rallevio.gyeonggi.bus.helper.DatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The 즐겨찾기 tab and the quick panel of MainAct. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkAndQuickTest extends AppTestCase {

    /** Starts MainAct once so the database is copied, then saves the bookmarks as the app does. */
    private MainAct startWith(boolean... quickAllDay) {
        // Creating and destroying MainAct once runs DatabaseHelper.createDatabase, so the database
        // exists before insertBookmark writes to it.
        Robolectric.buildActivity(MainAct.class).create().destroy();
        // The throwaway start may have used QuickFrag's static first-load flag, so it is reset for
        // the start that is checked.
        QuickFrag.isFirstLoad = true;
        // One row of this table is inserted per argument, so at most two bookmarks can be asked
        // for; each argument is that bookmark's quick flag.
        String[][] stops = {{"출근", "경기도청", "01015", "200000015"}, {"학교", "수원역", "01001", "200000001"}};
        for (int i = 0; i < quickAllDay.length; i++) {
            // Coordinates grow by 1 per row, so the second stop is at 37.27 + 1 = 38.27, as
            // checked below.
            DatabaseHelper.insertBookmark(stops[i][0], stops[i][1], stops[i][2], quickAllDay[i], "00:00", "23:59",
                    true, true, true, true, true, true, true, stops[i][3], 37.27 + i, 127.01 + i);
        }
        return startMain();
    }

    @Test
    public void bookmarkTabListsOpensEditsAndDeletes() {
        MainAct main = startWith(true, false);
        BookmarkFrag tab = (BookmarkFrag) tab(main, 0);
        ListAdapter adapter = tab.lvBookmark.getAdapter();
        assertEquals(2, adapter.getCount());
        // Only the quick bookmark shows its time range and days; the second, not quick, shows its
        // name, stop and number alone.
        assertEquals("출근 경기도청 01015 00:00 ~ 23:59 일 월 화 수 목 금 토", texts(adapter.getView(0, null, tab.lvBookmark)));
        assertEquals("학교 수원역 01001", texts(adapter.getView(1, null, tab.lvBookmark)));

        // Position 1 is the second bookmark, 수원역, so BusStopAct receives its id and coordinates.
        tab.lvBookmark.performItemClick(null, 1, 0);
        BusStopAct stop = next(main, BusStopAct.class);
        assertEquals("수원역", stop.getSupportActionBar().getTitle());
        assertEquals("01001", stop.getSupportActionBar().getSubtitle());
        assertEquals("200000001", stop.busstopId);
        assertEquals(38.27, stop.lat, 1e-9);

        // edit: the screen shows the bookmark, saving updates it
        adapter.getView(1, null, tab.lvBookmark).findViewById(R.id.iv_edit).performClick();
        // next checks the started class, then sets up that activity from its intent.
        CreateModifyBookmarkAct edit = next(main, CreateModifyBookmarkAct.class);
        assertEquals("학교", edit.etName.getText().toString());
        assertEquals("수원역", edit.tvBusstopNm.getText().toString());
        assertTrue(!edit.cbQuick.isChecked());
        edit.etName.setText("학원");
        shadowOf(edit).clickMenuItem(R.id.menu_save);
        // Saving asks for confirmation first; the positive button commits the change and finishes
        // the screen.
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(edit.isFinishing());
        // In the fresh database the bookmarks got ids 1 and 2 in insertion order, which these
        // lookups rely on.
        assertEquals("학원", DatabaseHelper.selectBookmark(2).name);

        // the edit screen's delete menu
        adapter.getView(1, null, tab.lvBookmark).findViewById(R.id.iv_edit).performClick();
        CreateModifyBookmarkAct delete = next(main, CreateModifyBookmarkAct.class);
        shadowOf(delete).clickMenuItem(R.id.menu_delete);
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(DatabaseHelper.selectBookmark(2));

        // the list's delete icon, after 예
        tab.loadBookmark();
        tab.lvBookmark.getAdapter().getView(0, null, tab.lvBookmark).findViewById(R.id.iv_delete).performClick();
        assertEquals("삭제하시겠습니까?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, DatabaseHelper.selectBookmarkAll().size());
        assertEquals(0, tab.lvBookmark.getAdapter().getCount());
    }

    @Test
    public void quickPanelShowsTheCurrentBookmarksArrivals() {
        // No bookmark exists yet, so the quick panel starts with its description showing.
        ActivityController<MainAct> controller = Robolectric.buildActivity(MainAct.class).setup();
        MainAct main = controller.get();
        idle();
        QuickFrag quick = (QuickFrag) main.getSupportFragmentManager().findFragmentById(R.id.fcv_quick);
        assertEquals(View.VISIBLE, quick.svQuickDesc.getVisibility());

        // a quick bookmark saved on another screen shows when MainAct comes back; at first its
        // stop has no arrivals, then it is moved to one that has
        controller.pause().stop();
        // Stop 200000099 has no arrivals on the server, so the list goes GONE while the
        // description stays.
        DatabaseHelper.insertBookmark("출근", "없는 정류소", "00000", true, "00:00", "23:59",
                true, true, true, true, true, true, true, "200000099", 37.27, 127.01);
        controller.restart().resume();
        waitFor(() -> quick.lvQuick.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, quick.svQuickDesc.getVisibility());
        controller.pause().stop();
        // The first bookmark of a fresh database has id 1; deleting it leaves the new one as the
        // only quick bookmark.
        DatabaseHelper.deleteBookmark(1);
        DatabaseHelper.insertBookmark("출근", "경기도청", "01015", true, "00:00", "23:59",
                true, true, true, true, true, true, true, "200000015", 37.27, 127.01);
        controller.restart().resume();
        // The adapter is set only once the arrival answer has come back.
        waitFor(() -> quick.lvQuick.getAdapter() != null);
        assertEquals(View.VISIBLE, quick.lvQuick.getVisibility());
        // onRestart also reloaded the 즐겨찾기 tab, which now lists the single new bookmark.
        assertEquals(1, ((BookmarkFrag) tab(main, 0)).lvBookmark.getAdapter().getCount());
        assertEquals(View.VISIBLE, quick.rlQuick.getVisibility());
        assertEquals(View.GONE, quick.svQuickDesc.getVisibility());
        assertEquals("경기도청(01015)", quick.tvBusstopNm.getText().toString());
        ListAdapter adapter = quick.lvQuick.getAdapter();
        assertEquals(4, adapter.getCount());

        // by bus number, with a star first
        quick.chArrivalSort.setChecked(false);
        // The wait needs both the progress hidden and a different adapter, so it cannot pass on
        // the list from before the reload.
        waitFor(() -> quick.llProgressLayout.getVisibility() == View.GONE && quick.lvQuick.getAdapter() != adapter);
        int index = -1;
        // Looks up bus 91 by number; in number order it sits at index 2.
        for (int i = 0; i < 4; i++) if ("91".equals(((ArrivalVo) quick.lvQuick.getAdapter().getItem(i)).no)) index = i;
        assertEquals(2, index);
        // Starring 91 moves it to the top, pushing bus 1 to second.
        quick.lvQuick.getAdapter().getView(index, null, quick.lvQuick).findViewById(R.id.iv_star).performClick();
        assertEquals("91", ((ArrivalVo) quick.lvQuick.getAdapter().getItem(0)).no);
        assertEquals("1", ((ArrivalVo) quick.lvQuick.getAdapter().getItem(1)).no);

        // Row 0 is now bus 91, so tapping it starts RealTimeBusAct with that route's id.
        quick.lvQuick.performItemClick(null, 0, 0);
        Intent bus = shadowOf(main).getNextStartedActivity();
        assertEquals(RealTimeBusAct.class.getName(), bus.getComponent().getClassName());
        assertEquals(200000191, bus.getIntExtra("BUS_ID", 0));
    }

    @Test
    public void quickPanelSaysOnlyOneOfTwoCurrentBookmarksIsShown() {
        // Both bookmarks are quick for the whole day on every day, so two are current at once.
        MainAct main = startWith(true, true);
        QuickFrag quick = (QuickFrag) main.getSupportFragmentManager().findFragmentById(R.id.fcv_quick);
        // The toast says only one stop is shown; the check below shows it is the first, 경기도청.
        assertEquals("퀵정보에 표시할 정류소가 2개이상입니다.\n정류소는 1개만 표시됩니다.", ShadowToast.getTextOfLatestToast());
        waitFor(() -> quick.lvQuick.getAdapter() != null);
        assertEquals("경기도청(01015)", quick.tvBusstopNm.getText().toString());
    }
}
