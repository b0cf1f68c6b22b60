/*
 * Exercises RouteActivity for route 1, reached from the 버스 tab: its stop list with live buses, the
 * Dial beside it, the search within the route, the timetable sheet, saving a bus bookmark, and
 * opening a stop. openRoute1 waits until the adapter has rows and the progress dialog is closed.
 * circles captures what the Dial draws by handing it a Canvas that records only circle centres.
 * The Dial's height is split into nine equal steps, one per stop, so drawn positions and touch
 * points turn into stop indexes by dividing by a ninth of the height.
 */
package com.rallevio.gyeonggi.bus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rallevio.gyeonggi.bus.ui.Dial;
import com.rallevio.gyeonggi.bus.vo.BookmarkVo;
import com.rallevio.gyeonggi.bus.vo.RouteVo;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** RouteActivity, opened from a bus of the 버스 tab, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class RouteActivityTest extends AppTestCase {

    /** Searches route number 1 in the 버스 tab and opens it. */
    private RouteActivity openRoute1() {
        MainAct main = startMain();
        // Index 1 is the 버스 tab; the first result for "1" is route 1.
        openFirstResult(main, 1, "1");
        RouteActivity act = next(main, RouteActivity.class);
        waitFor(() -> act.adapter.getItemCount() > 0 && !act.progressDialog.isShowing());
        return act;
    }

    /** Records the dial's circles: one per selected step, and the indicator last. */
    private static List<Float> circles(Dial dial) {
        List<Float> ys = new ArrayList<>();
        // Only drawCircle is overridden, recording each centre's y in call order; every other
        // drawing call goes to the plain Canvas.
        dial.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                ys.add(cy);
            }
        });
        return ys;
    }

    @Test
    public void routeShowsItsStopsBusesDialAndSearch() {
        RouteActivity act = openRoute1();
        assertEquals("1", ((androidx.appcompat.widget.Toolbar) act.findViewById(R.id.toolbar)).getTitle());
        assertEquals("수원", ((androidx.appcompat.widget.Toolbar) act.findViewById(R.id.toolbar)).getSubtitle());
        assertEquals(9, act.adapter.getItemCount());
        for (int i = 0; i < 9; i++) {
            // The first five stops carry one colour and the last four another, the up and the down
            // direction.
            assertEquals(i < 5 ? Color.parseColor("#30b5c8") : Color.parseColor("#ffbf00"), act.adapter.getItem(i).color);
        }
        assertEquals("수원역", act.adapter.getItem(0).busstopName);
        assertEquals("수원시청", act.adapter.getItem(5).busstopName);

        int withBus = 0;
        for (int i = 0; i < 9; i++) {
            RouteVo vo = act.adapter.getItem(i);
            if (vo.routeLocateVo == null) continue;
            withBus++;
            // A row's view holder exists only once the row is laid out, so the list is scrolled to
            // it and the looper idled first.
            act.rvList.scrollToPosition(i);
            idle();
            View row = act.rvList.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(View.VISIBLE, row.findViewById(R.id.ll_route_bus).getVisibility());
            String text = ((TextView) row.findViewById(R.id.tv_bus_number)).getText().toString();
            // The row shows only the last four characters of the plate, then a line break and the
            // crowding label in parentheses.
            assertEquals(vo.routeLocateVo.busNumber.substring(vo.routeLocateVo.busNumber.length() - 4), text.split("\n")[0]);
            assertTrue(text.matches("\\d{4}\n \\((여유|보통|혼잡|매우혼잡)\\)"));
        }
        assertTrue(withBus >= 2);

        // the dial: one step per stop, the stops with a bus marked; a drag to its end scrolls there
        Dial dial = act.findViewById(R.id.dial);
        assertEquals(View.VISIBLE, dial.getVisibility());
        // Step i's circle is centred at (i + 0.5) × step, so cy / step − 0.5 rounded gives i back;
        // for example with a height of 900, step is 100 and a centre at 250 gives index 2.
        float step = (float) dial.getHeight() / 9;
        List<Float> marks = circles(dial);
        // One circle per stop with a bus, plus the indicator drawn last, which the loop below
        // leaves out.
        assertEquals(withBus + 1, marks.size());
        for (int i = 0; i < withBus; i++) {
            int index = Math.round(marks.get(i) / step - 0.5f);
            assertTrue(act.adapter.getItem(index).routeLocateVo != null);
        }
        long t = SystemClock.uptimeMillis();
        // A touch at the bottom edge selects the last step; idling three seconds lets the scroll
        // settle so that row 8 is the last one visible.
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, dial.getHeight() - 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(8, ((LinearLayoutManager) act.rvList.getLayoutManager()).findLastVisibleItemPosition());

        // search in the route: 경기도청 is the 3rd and the 7th stop
        ((EditText) act.findViewById(R.id.et_search)).setText("경기");
        // Two stops match 경기 and the counter starts on the first; with two matches, either arrow
        // moves from one match to the other.
        assertEquals("1/2", ((TextView) act.findViewById(R.id.tv_cnt)).getText().toString());
        act.findViewById(R.id.iv_up).performClick();
        assertEquals("2/2", ((TextView) act.findViewById(R.id.tv_cnt)).getText().toString());
        act.findViewById(R.id.iv_down).performClick();
        assertEquals("1/2", ((TextView) act.findViewById(R.id.tv_cnt)).getText().toString());
        act.findViewById(R.id.iv_down).performClick();
        assertEquals("2/2", ((TextView) act.findViewById(R.id.tv_cnt)).getText().toString());
        ((EditText) act.findViewById(R.id.et_search)).setText("없는정류소");
        // A search with no match shows 0/0.
        assertEquals("0/0", ((TextView) act.findViewById(R.id.tv_cnt)).getText().toString());

        // refresh loads the route again
        ArrayList<RouteVo> before = act.list;
        shadowOf(act).clickMenuItem(R.id.menu_refresh);
        waitFor(() -> act.list != before && !act.progressDialog.isShowing());
        assertEquals(9, act.adapter.getItemCount());
    }

    @Test
    public void timetableSheetHasATitleAndTimeRowPerDay() {
        RouteActivity act = openRoute1();
        shadowOf(act).clickMenuItem(R.id.menu_schedule);
        // The schedule sheet shows at once, while its list adapter only appears once the load is
        // done.
        assertTrue(act.bsdSchedule.isShowing());
        waitFor(() -> act.lvSchedule.getAdapter() != null);
        ListView list = act.lvSchedule;
        // Six rows: a title row and a time row for each of 평일, 토요일 and 일요일; the last time row
        // shows 정보없음 in all three fields.
        assertEquals(6, list.getAdapter().getCount());
        assertEquals("평일", texts(list.getAdapter().getView(0, null, list)));
        assertEquals("8분 ~ 15분 05:00 ~ 23:30 05:40 ~ 00:10", texts(list.getAdapter().getView(1, null, list)));
        assertEquals("토요일", texts(list.getAdapter().getView(2, null, list)));
        assertEquals("일요일", texts(list.getAdapter().getView(4, null, list)));
        assertEquals("정보없음 정보없음 정보없음", texts(list.getAdapter().getView(5, null, list)));
    }

    @Test
    public void busBookmarkNeedsANameIsSavedAndTellsTheWidgets() throws Exception {
        RouteActivity act = openRoute1();
        shadowOf(act).clickMenuItem(R.id.menu_bookmark);
        assertTrue(act.bsdEdit.isShowing());
        TextView name = act.bsdEdit.findViewById(R.id.et_edit_name);
        assertEquals("1", name.getText().toString());

        name.setText("");
        // An empty name is refused with a toast, and the sheet stays open.
        act.bsdEdit.findViewById(R.id.tv_edit_save).performClick();
        assertEquals("즐겨찾기를 입력하세요.", ShadowToast.getTextOfLatestToast());
        assertTrue(act.bsdEdit.isShowing());

        name.setText("출근버스");
        act.bsdEdit.findViewById(R.id.tv_edit_save).performClick();
        assertEquals("즐겨찾기가 등록되었습니다.", ShadowToast.getTextOfLatestToast());
        assertFalse(act.bsdEdit.isShowing());
        // Bus bookmarks are kept as a JSON array under BOOKMARK in the "bookmark" preferences, not
        // in the database that stop bookmarks use; element 0 is the new entry.
        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("bookmark", 0);
        BookmarkVo saved = BookmarkVo.getInstanceForJSON(new JSONArray(pref.getString("BOOKMARK", "[]")).getJSONObject(0));
        assertEquals("출근버스", saved.name);
        assertEquals(BookmarkVo.TP_BUS, saved.type);
        assertEquals("200000101", saved.id);
        assertEquals("1", saved.busNo);
        assertEquals("수원", saved.busRoute);

        // Saving sends exactly one widget update broadcast; leaving with back sends a second one
        // and finishes the activity.
        List<Intent> sent = shadowOf(act.getApplication()).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, sent.get(0).getAction());
        act.onBackPressed();
        assertEquals(2, shadowOf(act.getApplication()).getBroadcastIntents().size());
        assertTrue(act.isFinishing());
    }

    @Test
    public void tappingAStopOpensItsArrivalsWithItsCoordinates() {
        RouteActivity act = openRoute1();
        // Position 2 is the third stop, 경기도청; from here its number arrives as 1015 without the
        // leading zero that the stop search shows.
        act.rvList.findViewHolderForAdapterPosition(2).itemView.performClick();
        BusStopAct stop = next(act, BusStopAct.class);
        assertEquals("경기도청", stop.getSupportActionBar().getTitle());
        assertEquals("1015", stop.getSupportActionBar().getSubtitle());
        waitFor(() -> stop.lvBusArrival.getAdapter() != null);
        assertEquals(4, stop.lvBusArrival.getAdapter().getCount());
        shadowOf(stop).clickMenuItem(R.id.menu_map);
        // The map intent carries the stop's coordinates as the LAT and LON doubles.
        Intent map = shadowOf(stop).getNextStartedActivity();
        assertEquals(MapFragAct.class.getName(), map.getComponent().getClassName());
        assertEquals(37.2747, map.getDoubleExtra("LAT", 0), 1e-9);
        assertEquals(127.0089, map.getDoubleExtra("LON", 0), 1e-9);
    }

    @Test
    public void dialReportsTheStepUnderTheFingerCountedFromOne() {
        RouteActivity act = openRoute1();
        Dial dial = act.findViewById(R.id.dial);
        int[] reported = {0};
        // The listener gets the step counted from 1: y 0 is step 1, the middle of the fourth step
        // (3.5 × step) is 4, and points past either end clamp to 9 and 1.
        dial.setOnProgressChangedListener(progress -> reported[0] = progress);
        long t = SystemClock.uptimeMillis();
        float step = (float) dial.getHeight() / 9;
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 0, 0));
        assertEquals(1, reported[0]);
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5, step * 3.5f, 0));
        assertEquals(4, reported[0]);
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5, dial.getHeight() + 40, 0));
        assertEquals(9, reported[0]);
        dial.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5, -40, 0));
        assertEquals(1, reported[0]);
    }
}
