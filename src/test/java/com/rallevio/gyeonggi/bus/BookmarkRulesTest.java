/*
 * Pins down three rules with plain data: how the two arrival comparators order buses, which saved
 * bookmarks count as current, and how the next bookmark id is picked. The sort test builds
 * ArrivalVo rows directly through bus and reads the result back as one space-joined string through
 * order. The two database tests first create and destroy MainAct, then add rows through insert,
 * whose weekday flags are set relative to today's day of the week.
 */
package com.rallevio.gyeonggi.bus;

import static org.junit.Assert.assertEquals;

import com.rallevio.gyeonggi.bus.bean.ArrivalVo;
import com.rallevio.gyeonggi.bus.bean.BookmarkVo;
import com.rallevio.gyeonggi.bus.helper.DatabaseHelper;
import com.rallevio.gyeonggi.bus.util.BusArrival_BusNoSort;
import com.rallevio.gyeonggi.bus.util.BusArrival_TimeSort;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/** The rules the arrival lists and the bookmarks rest on. */
@RunWith(RobolectricTestRunner.class)
public class BookmarkRulesTest extends AppTestCase {

    /**
     * Builds a BUS arrival where only the number, first arrival time and star flag vary; every
     * other constructor argument is fixed, so only these three can affect the comparators.
     */
    private static ArrivalVo bus(String no, String time, boolean star) {
        ArrivalVo vo = new ArrivalVo(ArrivalVo.BUS, 1, no, time, "1", "", "", "", "", null);
        vo.isStar = star;
        return vo;
    }

    private static String order(List<ArrivalVo> list) {
        StringBuilder out = new StringBuilder();
        // Joins the numbers in list order with single spaces; trim drops the trailing space, so an
        // empty list gives an empty string.
        for (ArrivalVo vo : list) out.append(vo.no).append(' ');
        return out.toString().trim();
    }

    @Test
    public void arrivalsSortByTimeOrNumberWithStarsFirstAndBlankTimesLast() {
        // Time sort: starred 9 comes first despite its time of 12, then 12 (1), M5107 (3) and 100
        // (5), and 12-1 with a blank time goes last. Number sort keeps the starred 9 first and
        // orders the rest 12, 12-1, 100, M5107, so 12 comes before 100 and the lettered number
        // after all the others.
        List<ArrivalVo> list = new ArrayList<>(Arrays.asList(bus("100", "5", false), bus("12-1", "", false),
                bus("M5107", "3", false), bus("9", "12", true), bus("12", "1", false)));
        Collections.sort(list, new BusArrival_TimeSort());
        assertEquals("9 12 M5107 100 12-1", order(list));
        Collections.sort(list, new BusArrival_BusNoSort());
        assertEquals("9 12 12-1 100 M5107", order(list));
        // After the last sort index 4 holds M5107; starring it lifts it right after 9, while the
        // unstarred rest keep their number order.
        list.get(4).isStar = true;
        Collections.sort(list, new BusArrival_BusNoSort());
        assertEquals("9 M5107 12 12-1 100", order(list));
    }

    private static void insert(String name, boolean quick, String stime, String etime, boolean today, boolean otherDays) {
        // DAY_OF_WEEK runs from 1 (SUNDAY) to 7 (SATURDAY), so the array has eight slots with slot
        // 0 unused. Today takes its own flag and the other six days share otherDays; the flags are
        // passed Sunday first.
        int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        boolean[] days = new boolean[8];
        for (int d = Calendar.SUNDAY; d <= Calendar.SATURDAY; d++) days[d] = d == day ? today : otherDays;
        DatabaseHelper.insertBookmark(name, "경기도청", "01015", quick, stime, etime, days[1], days[2], days[3],
                days[4], days[5], days[6], days[7], "200000015", 37.2747, 127.0089);
    }

    @Test
    public void currentBookmarksAreTheQuickOnesWhoseWindowAndWeekdayIncludeNow() {
        // MainAct is created and destroyed first so that its startup has run before any
        // DatabaseHelper call.
        Robolectric.buildActivity(MainAct.class).create().destroy();
        boolean morning = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) < 12;
        insert("now", true, "00:00", "23:59", true, false);
        // Gives a window on the other half of the day: before noon it is 23:00 to 23:59, from noon
        // on it is 00:00 to 01:00, so it never contains the present time.
        insert("another time", true, morning ? "23:00" : "00:00", morning ? "23:59" : "01:00", true, true);
        insert("other days", true, "00:00", "23:59", false, true);
        insert("across midnight", true, "23:59", "00:00", true, true);
        insert("not quick", false, "00:00", "23:59", true, true);
        // Only "now" is quick, has today set and a window around the present time; the others fail
        // on the window, the weekday, a start later than the end, or the quick flag.
        ArrayList<BookmarkVo> current = DatabaseHelper.selectCurrentBookmark();
        assertEquals(1, current.size());
        assertEquals("now", current.get(0).name);
    }

    @Test
    public void nextBookmarkIdFollowsTheLargestLeft() {
        Robolectric.buildActivity(MainAct.class).create().destroy();
        // A fresh table reports 1, so the value is the id the next bookmark would get rather than
        // the current largest id.
        assertEquals(1, DatabaseHelper.selectMaxBookmarkId());
        for (int i = 0; i < 3; i++) insert("b" + i, false, "00:00", "23:59", true, true);
        // The three inserts get ids 1 to 3; after deleting 3 the largest left is 2, so the next id
        // is 3.
        DatabaseHelper.deleteBookmark(3);
        assertEquals(3, DatabaseHelper.selectMaxBookmarkId());
        DatabaseHelper.deleteBookmark(1);
        // Deleting 1 leaves 2 as the largest, so the answer stays 3 and the freed id 1 is not
        // reused.
        assertEquals(3, DatabaseHelper.selectMaxBookmarkId());
        insert("b3", false, "00:00", "23:59", true, true);
        // b3 takes id 3, and id 2 still holds b1, the second of the first three inserts.
        assertEquals("b1 b3", DatabaseHelper.selectBookmark(2).name + " " + DatabaseHelper.selectBookmark(3).name);
    }
}
