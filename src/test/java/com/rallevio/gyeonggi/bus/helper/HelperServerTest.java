/*
 * Calls GbisHelper and BimsHelper directly, with no screen involved, and checks what they parse:
 * paged route and stop search, route stops with live buses, timetables, stop arrivals, and answers
 * that lack the expected keys. The server address comes from the ServerUrl.PROPERTY system
 * property, which the last test points at a local HttpServer giving the same empty result to every
 * request. Each helper returns plain lists of value objects, so the assertions check fields only.
 */
package com.rallevio.gyeonggi.bus.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.graphics.Color;

import com.rallevio.gyeonggi.bus.AppTestCase;
import com.rallevio.gyeonggi.bus.bean.ArrivalVo;
import com.rallevio.gyeonggi.bus.bean.BusNoVo;
import com.rallevio.gyeonggi.bus.vo.BusVo;
import com.rallevio.gyeonggi.bus.vo.BusstopVo;
import com.rallevio.gyeonggi.bus.vo.RouteScheduleVo;
import com.rallevio.gyeonggi.bus.vo.RouteVo;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;

/** The calls the app makes, through GbisHelper and BimsHelper, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HelperServerTest extends AppTestCase {

    @Test
    public void routeSearchIsPagedTenAPageWithItsPageCount() throws Exception {
        // BimsHelper pages ten results at a time: twelve matches give 10, then 2, then an empty
        // list past the end instead of an error.
        ArrayList<BusVo> first = BimsHelper.getBusList("1", 1);
        assertEquals(10, first.size());
        assertEquals("1", first.get(0).no);
        assertEquals("200000101", first.get(0).id);
        assertEquals("수원", first.get(0).route);
        assertEquals(2, BimsHelper.getBusList("1", 2).size());
        assertEquals(0, BimsHelper.getBusList("1", 3).size());

        HashMap<String, Integer> pageInfo = new HashMap<>();
        // The call fills pageInfo; page argument 1 reports current page 2 of 2, so GbisHelper
        // counts its page argument from 0 while the page info counts from 1.
        ArrayList<BusNoVo> second = GbisHelper.getBusNoList("1", 1, pageInfo);
        assertEquals(2, second.size());
        assertEquals(2, (int) pageInfo.get(GbisHelper.CURR_PAGE));
        assertEquals(2, (int) pageInfo.get(GbisHelper.TOTAL_PAGE));
        assertEquals("7001", second.get(0).no);
        assertEquals("직행좌석", second.get(0).busType);
        assertEquals("일반", second.get(1).busType);
    }

    @Test
    public void stopSearchPadsTheStopNumberToFiveDigits() throws Exception {
        ArrayList<BusstopVo> first = BimsHelper.getBusstopList("수원", 1);
        assertEquals(10, first.size());
        assertEquals("수원역", first.get(0).name);
        // Stop numbers come back as five-digit strings and the latitude stays a string; the search
        // for 상현 checks the padding on another stop number as well.
        assertEquals("01001", first.get(0).no);
        assertEquals("수원", first.get(0).region);
        assertEquals("37.2663", first.get(0).lat);
        assertEquals(2, BimsHelper.getBusstopList("수원", 2).size());
        assertEquals("29001", BimsHelper.getBusstopList("상현", 1).get(0).no);

        // GbisHelper returns the bean BusstopVo, with lat and lon as doubles, and finds the stop
        // by 1001 without the padding.
        com.rallevio.gyeonggi.bus.bean.BusstopVo stop = GbisHelper.getBusStop("1001", 0, new HashMap<>()).get(0);
        assertEquals(37.2663, stop.lat, 1e-9);
        assertEquals(127.0005, stop.lon, 1e-9);
    }

    @Test
    public void routeListHasUpStopsThenDownStopsWithTheLiveBuses() throws Exception {
        ArrayList<RouteVo> route = BimsHelper.getRouteList("200000101", null);
        assertEquals(9, route.size());
        for (int i = 0; i < 9; i++) {
            assertEquals(i < 5 ? Color.parseColor("#30b5c8") : Color.parseColor("#ffbf00"), route.get(i).color);
        }
        assertEquals("수원역", route.get(0).busstopName);
        assertEquals("아주대학교", route.get(4).busstopName);
        assertEquals("수원시청", route.get(5).busstopName);
        int buses = 0;
        for (RouteVo vo : route) {
            if (vo.routeLocateVo == null) continue;
            buses++;
            // Route 200000101 buses report a plate number and a crowding label; the route checked
            // below reports a seat count instead.
            assertTrue(vo.routeLocateVo.busNumber.matches("경기70바\\d{4}"));
            assertTrue(vo.routeLocateVo.desityInfo.matches(" \\((여유|보통|혼잡|매우혼잡)\\)"));
        }
        // a bus leaves every 6 minutes and takes 2 minutes a stop: one on every third stop
        assertTrue(buses >= 2);
        for (RouteVo vo : BimsHelper.getRouteList("200001007", null)) {
            if (vo.routeLocateVo != null) assertTrue(vo.routeLocateVo.desityInfo.matches("\\(\\d+석\\)"));
        }
    }

    @Test
    public void timetableHasATitleAndTimeRowPerDayAndNoInfoForZeros() throws Exception {
        ArrayList<RouteScheduleVo> rows = BimsHelper.getRouteScheduleList("200000101");
        assertEquals(6, rows.size());
        assertEquals("평일", rows.get(0).title);
        assertEquals("8분 ~ 15분", rows.get(1).peekAlloc);
        assertEquals("05:00 ~ 23:30", rows.get(1).upTime);
        assertEquals("05:40 ~ 00:10", rows.get(1).downTime);
        assertEquals("토요일", rows.get(2).title);
        assertEquals("일요일", rows.get(4).title);
        assertEquals("정보없음", rows.get(5).peekAlloc);
        assertEquals("정보없음", rows.get(5).upTime);
        assertEquals("정보없음", rows.get(5).downTime);
        // Route 200001007 gives eight rows, so the row count follows the schedule data rather than
        // being fixed at six.
        assertEquals(8, BimsHelper.getRouteScheduleList("200001007").size());
    }

    @Test
    public void arrivalsShowSeatsForSeatBusesCrowdingForOthersAndNothingForVillageBuses() throws Exception {
        HashMap<String, ArrivalVo> byNo = new HashMap<>();
        // Rows are keyed by bus number, so a repeated number would overwrite an earlier row; four
        // distinct buses come back.
        for (ArrivalVo vo : GbisHelper.getBusArrivalInfoFromWeb("200000015")) byNo.put(vo.no, vo);
        assertEquals(4, byNo.size());
        for (String seatBus : new String[]{"91", "1007"}) {
            // Buses 91 and 1007 show free seats, bus 1 a crowding label, and 13-4 nothing at all.
            assertTrue(byNo.get(seatBus).seatCnt1.matches(" \\(빈자리 : \\d+\\)"));
        }
        assertTrue(byNo.get("1").seatCnt1.matches(" \\((여유|보통|혼잡|매우혼잡)\\)"));
        assertEquals("", byNo.get("13-4").seatCnt1);
        // Here busId is an int, while the route search returns its id as a string.
        assertEquals(200000101, byNo.get("1").busId);
        assertTrue(Integer.parseInt(byNo.get("1").arrivalTime1) >= 0);
        assertTrue(Integer.parseInt(byNo.get("1").locationNo1) >= 1);
        // the first stop of route 200, which it does not come back to: no bus comes to it
        for (ArrivalVo vo : GbisHelper.getBusArrivalInfoFromWeb("228000005")) {
            // A bus with no coming arrival keeps an empty arrivalTime1 instead of a number.
            if ("200".equals(vo.no)) assertEquals("", vo.arrivalTime1);
        }
    }

    @Test
    public void answersWithoutTheExpectedKeysFailOrComeBackEmpty() throws Exception {
        // Port 0 lets the system choose a free port, which is read back from getAddress to build
        // the property.
        HttpServer empty = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        empty.createContext("/", exchange -> {
            exchange.getRequestBody().readAllBytes();
            byte[] body = "{\"result\":{}}".getBytes();
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        empty.start();
        System.setProperty(ServerUrl.PROPERTY, "http://127.0.0.1:" + empty.getAddress().getPort());
        try {
            // The timetable call treats the missing keys as no rows, while each call in the loop
            // must throw a JSONException with a message.
            assertEquals(0, BimsHelper.getRouteScheduleList("200000101").size());
            for (ThrowingCall call : new ThrowingCall[]{
                    () -> GbisHelper.getBusNoList("1", 0, new HashMap<>()),
                    () -> GbisHelper.getBusStop("수원", 0, new HashMap<>()),
                    () -> BimsHelper.getBusList("1", 1),
                    () -> BimsHelper.getBusstopList("수원", 1),
                    () -> BimsHelper.getRouteList("200000101", null),
                    () -> GbisHelper.getBusArrivalInfoFromWeb("200000015")}) {
                try {
                    call.run();
                    fail("an answer without its keys must fail");
                } catch (org.json.JSONException expected) {
                    assertNotNull(expected.getMessage());
                }
            }
        } finally {
            // stop(0) closes the server without a delay, whether or not an assertion failed.
            empty.stop(0);
        }
    }

    /**
     * Lets the loop hold calls that throw checked exceptions, which Runnable cannot.
     */
    interface ThrowingCall {
        void run() throws Exception;
    }
}
