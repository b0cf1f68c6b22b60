/*
 * Fetches bus data over HTTP and turns it into value objects: keyword searches for routes and
 * stops with paging, the ordered stops of a route, the routes serving a stop, and live arrivals at
 * a stop. The searches and the arrival lookup read the whole body and parse it as JSON. The
 * stop-sequence and route lookups instead scan the returned page line by line for a JavaScript
 * call and split its arguments on commas. Each method builds a URL, passes it through
 * ServerUrl.of, opens a connection and closes everything in finally. The search methods also write
 * page numbers into a map the caller supplies; no state is kept between calls, and exceptions
 * reaching a catch are logged and rethrown.
 */
package com.rallevio.gyeonggi.bus.helper;

import android.util.Log;

import com.rallevio.gyeonggi.bus.bean.ArrivalVo;
import com.rallevio.gyeonggi.bus.bean.BusLineVo;
import com.rallevio.gyeonggi.bus.bean.BusNoVo;
import com.rallevio.gyeonggi.bus.bean.BusstopVo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GbisHelper {

    /**
     * Keys under which both search methods store, in the caller's map, the page number the server
     * reports and the computed page count.
     */
    public static String CURR_PAGE = "CURR_PAGE";
    public static String TOTAL_PAGE = "TOTAL_PAGE";

    /**
     * Searches routes by keyword and returns one page of them. pageInfo must be a writable map,
     * since the current and total page are put into it before the list is built.
     */
    public static ArrayList<BusNoVo> getBusNoList(String keyword, int page, Map<String, Integer> pageInfo) throws Exception{
        ArrayList<BusNoVo> busNoList = new ArrayList<>();

        String url = "http://www.gbis.go.kr/gbis2014/schBusAPI.action?cmd=searchAllJson&pageOfRoute=$$PAGE$$&pageOfBus=1&pageOfSubway=1&pageOfPOI=1&searchGubun=undefined&searchKeyword=";

        // Percent-encoding also turns any '$' in the keyword into %24, so the keyword cannot
        // collide with the page placeholder replaced below.
        url += URLEncoder.encode(keyword, "UTF-8");
        // The request asks for page + 1, so an argument of 0 fetches the server's first page.
        page ++;

        HttpURLConnection connection = null;
        InputStreamReader isr = null;
        BufferedReader br = null;

        try {
            URL url_obj = new URL(ServerUrl.of(url.replace("$$PAGE$$", String.valueOf(page))));
            connection = (HttpURLConnection) url_obj.openConnection();
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            isr = new InputStreamReader(connection.getInputStream(), "UTF-8");
            br = new BufferedReader(isr);

            String lineStr = "";
            String readedData = "";

            // readLine drops line breaks, so the lines are joined without them; the JSON parser
            // does not need them.
            while ((lineStr = br.readLine()) != null) {
                readedData += lineStr;
            }

            // A body that is not JSON, or that lacks result.busRoute, throws here and goes to the
            // catch below.
            JSONObject jsonObject = new JSONObject(readedData);
            JSONObject resultObject = jsonObject.getJSONObject("result");
            JSONObject busRouteObject = resultObject.getJSONObject("busRoute");

            // The current page is taken from the response, not from the number that was requested.
            int currPage = busRouteObject.getInt("pageOfRoute");
            Double total_cnt = busRouteObject.getDouble("totalCount");
            // The page count assumes ten entries per page: a totalCount of 23 gives ceil(2.3) = 3
            // pages, and a totalCount of 0 gives 0.
            int total_page = (int)Math.ceil(total_cnt/10);

            pageInfo.put(GbisHelper.CURR_PAGE, currPage);
            pageInfo.put(GbisHelper.TOTAL_PAGE, total_page);

            JSONArray jsonArray = busRouteObject.getJSONArray("list");

            for(int i=0; i<jsonArray.length(); i++) {
                JSONObject routeObject = (JSONObject) jsonArray.get(i);
                String routeId = routeObject.getString("routeId");
                String routeNm = routeObject.getString("routeNm");
                String routeTp = routeObject.getString("routeTp");
                // The key is spelled routeRegoin, as the response carries it.
                String region  = routeObject.getString("routeRegoin");

                // A type code without a label yields null, which is stored in the value object as
                // is.
                String type = getRouteTypeName(routeTp);

                // A routeId that is not an integer throws here and fails the whole page through
                // the catch below, rather than skipping only that route.
                busNoList.add(new BusNoVo(Integer.parseInt(routeId), routeNm, type, region));
            }
        }
        catch (Exception e) {
            // Errors are logged and rethrown, so the caller reports the failure instead of a
            // partial or empty result.
            android.util.Log.e("ERR", android.util.Log.getStackTraceString(e));
            throw e;
        }
        finally {
            // Each close has its own try, so a failure in one does not stop the others, and
            // exceptions from them are dropped.
            if(connection != null) try{connection.disconnect();}catch (Exception e){}
            if(isr != null) try{isr.close();}catch (Exception e){}
            if(br != null) try{br.close();}catch (Exception e){}
        }

        return busNoList;
    }

    /**
     * The display label of a route type code, such as "일반" for 13; null for a code without one.
     */
    public static String getRouteTypeName(String routeTp) {
        String type = null;

        // Codes are compared as strings, and two pairs of codes share a label: 13 with 23, and 51
        // with 53.
        if("13".equals(routeTp) || "23".equals(routeTp)) {
            type = "일반";
        }
        else if("30".equals(routeTp)) {
            type = "마을";
        }
        else if("11".equals(routeTp)) {
            type = "직행좌석";
        }
        else if("43".equals(routeTp)) {
            type = "시외";
        }
        else if("51".equals(routeTp) || "53".equals(routeTp)) {
            type = "공항";
        }
        return type;
    }

    /**
     * Follows the same flow as getBusNoList, but reads the station section of the response, and
     * the placeholder sits in pageOfBus instead of pageOfRoute.
     */
    public static ArrayList<BusstopVo> getBusStop(String keyword, int page, Map<String, Integer> pageInfo) throws Exception{
        ArrayList<BusstopVo> busStopList = new ArrayList<>();

        String url = "http://www.gbis.go.kr/gbis2014/schBusAPI.action?cmd=searchAllJson&pageOfRoute=1&pageOfBus=$$PAGE$$&pageOfSubway=1&pageOfPOI=1&searchGubun=undefined&searchKeyword=";

        // The keyword is upper-cased before it is encoded and appended, unlike the route search.
        url += URLEncoder.encode(keyword.toUpperCase(), "UTF-8");

        page ++;

        HttpURLConnection connection = null;
        InputStreamReader isr = null;
        BufferedReader br = null;

        try {
            URL url_obj = new URL(ServerUrl.of(url.replace("$$PAGE$$", String.valueOf(page))));
            connection = (HttpURLConnection) url_obj.openConnection();
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");

            isr = new InputStreamReader(connection.getInputStream(), "UTF-8");
            br = new BufferedReader(isr);

            String lineStr = "";
            String readedData = "";

            while ((lineStr = br.readLine()) != null) {
                readedData += lineStr;
            }

            JSONObject jsonObject = new JSONObject(readedData);
            JSONObject resultObject = jsonObject.getJSONObject("result");
            JSONObject busRouteObject = resultObject.getJSONObject("busStation");

            // The page number is read from pageOfBus, matching the parameter this URL pages by.
            int currPage = busRouteObject.getInt("pageOfBus");
            Double total_cnt = busRouteObject.getDouble("totalCount");
            int total_page = (int)Math.ceil(total_cnt/10);

            pageInfo.put(GbisHelper.CURR_PAGE, currPage);
            pageInfo.put(GbisHelper.TOTAL_PAGE, total_page);

            JSONArray jsonArray = busRouteObject.getJSONArray("list");

            for(int i=0; i<jsonArray.length(); i++) {
                JSONObject routeObject = (JSONObject) jsonArray.get(i);
                String stationId = routeObject.getString("stationId");
                String stationNo = routeObject.getString("stationNo");
                String stationNm = routeObject.getString("stationNm");
                String districtGnm = routeObject.getString("districtGnm");

                // Both coordinates are required; a missing or non-numeric one throws and ends the
                // whole call.
                double lat = routeObject.getDouble("lat");
                double lon = routeObject.getDouble("lon");

                // The constructor takes longitude before latitude.
                busStopList.add(new BusstopVo(stationId, stationNo, stationNm, districtGnm, lon, lat));
            }
        }
        catch (Exception e) {
            // Errors are rethrown as in getBusNoList.
            android.util.Log.e("ERR", android.util.Log.getStackTraceString(e));
            throw e;
        }
        finally {
            if(connection != null) try{connection.disconnect();}catch (Exception e){}
            if(isr != null) try{isr.close();}catch (Exception e){}
            if(br != null) try{br.close();}catch (Exception e){}
        }

        return busStopList;
    }

    /**
     * Lists the stops of one route by scanning the returned page for detailBusStationInfo(...)
     * calls. Each line yields at most one stop, using the first such call and the first ');' on
     * that line.
     */
    public static ArrayList<BusLineVo> getBusLine(int busId) throws Exception {
        ArrayList<BusLineVo> busLineList = new ArrayList<>();

        URL url = null;
        HttpURLConnection connection = null;
        InputStreamReader isr = null;
        BufferedReader  br = null;

        try {
            url = new URL(ServerUrl.of("http://m.gbis.go.kr/search/getBusRouteStaionList.do?stationId=&osInfoType=M&mode=realTimeMap&routeName=&routeId=" + busId));
            connection = (HttpURLConnection) url.openConnection();

            isr = new InputStreamReader(connection.getInputStream(), "UTF-8");
            br = new BufferedReader(isr);

            String nowLine;

            while ((nowLine = br.readLine()) != null) {
                // A line is used only if both markers appear and the call starts no later than the
                // first ');', so the substring below has a valid range.
                if(nowLine.indexOf("javascript:detailBusStationInfo(") >= 0 && nowLine.indexOf(");") >= 0 && nowLine.indexOf("javascript:detailBusStationInfo(") <= nowLine.indexOf(");")) {
                    nowLine = nowLine.substring(nowLine.indexOf("javascript:detailBusStationInfo(")+"javascript:detailBusStationInfo(".length(), nowLine.indexOf(");"));
                    // Spaces and single quotes are stripped before splitting, so 'a', 'b' becomes
                    // a,b; this also removes spaces inside stop names.
                    nowLine = nowLine.replace(" ", "");
                    nowLine = nowLine.replace("'", "");

                    String str[] = nowLine.split(",");

                    if(str.length < 2) continue;

                    int backStationId = -1;
                    int backSequence = -1;
                    String backMobileNo = null;
                    String backStationName = null;
                    double gpsLat = -1;
                    double gpsBrd = -1;

                    // Two arguments give only an ID and a name, and the sequence stays -1.
                    if(str.length == 2) {
                        try {backStationId = Integer.parseInt(str[0]);}catch (Exception e){}
                        backStationName = str[1];
                    }
                    else {
                        // Longer argument lists are read at indexes 0, 2, 4, 5, 6 and 7, so they
                        // need at least eight fields; with fewer, the exception leaves the loop
                        // and goes to the catch below.
                        try {backStationId = Integer.parseInt(str[0]);}catch (Exception e){}
                        try {backSequence = Integer.parseInt(str[2]);}catch (Exception e){}
                        backMobileNo = str[4];
                        backStationName = str[5];
                        // A coordinate that fails to parse stays -1, and the stop is still kept.
                        try {gpsLat = Double.parseDouble(str[6]);}catch (Exception e){}
                        try {gpsBrd = Double.parseDouble(str[7]);}catch (Exception e){}
                    }

                    // Only stops whose ID and sequence both parsed to non-negative values are
                    // added, which excludes every two-argument entry.
                    if(backStationId >= 0 && backSequence >= 0)
                        busLineList.add(new BusLineVo(backStationId, backSequence, backStationName, backMobileNo, gpsLat, gpsBrd));
                }

            }
        }
        catch (Exception e) {
            busLineList.clear();

            // Failures here are logged at debug level with only the exception text, while the JSON
            // methods log the full stack trace at error level.
            android.util.Log.d("Exception", e.toString());
            throw e;
        }
        finally {
            if(connection != null)
                try{connection.disconnect();}catch (Exception e){}

            if(isr != null)
                try{isr.close();}catch (Exception e){}

            if(br != null)
                try{br.close();}catch (Exception e){}
        }

        return busLineList;
    }

    /**
     * 버스ID : 버스번호
     * @param stopId : 정류소ID
     */
    public static HashMap<Integer, String[]> getBusIdNo(int stopId) throws Exception {
        // Maps each route ID to a two-element array holding the route number and the fifth call
        // argument, which is used as a region name.
        HashMap<Integer, String[]> busIdNo = new HashMap<>();

        String url = "http://m.gbis.go.kr/search/StationArrivalViaList.do?stationId=" + stopId;

        URL url_obj = null;
        HttpURLConnection connection = null;
        InputStreamReader isr = null;
        BufferedReader  br = null;

        try {
            url_obj = new URL(ServerUrl.of(url));
            connection = (HttpURLConnection) url_obj.openConnection();

            isr = new InputStreamReader(connection.getInputStream(), "UTF-8");
            br = new BufferedReader(isr);

            String nowLine;

            while ((nowLine = br.readLine()) != null) {
                // Uses the same marker check as getBusLine, with this page's function name spelled
                // as it appears.
                if(nowLine.indexOf("javascript:detailBusStaionArrivalInfo(") >= 0 && nowLine.indexOf(");") >= 0 && nowLine.indexOf("javascript:detailBusStaionArrivalInfo(") <= nowLine.indexOf(");")) {
                    nowLine = nowLine.substring(nowLine.indexOf("javascript:detailBusStaionArrivalInfo(")+"javascript:detailBusStaionArrivalInfo(".length(), nowLine.indexOf(");"));
                    nowLine = nowLine.replace(" ", "");
                    nowLine = nowLine.replace("'", "");

                    String str[] = nowLine.split(",");

                    if(str.length < 2) continue;

                    int backId = -1;
                    String backNo=null;
                    String backRegionName = null;

                    // Entries with fewer than six arguments, or with a first argument that is not
                    // an integer, keep backId at -1 and are skipped.
                    if(str.length >= 6) {
                        try {
                            backId = Integer.parseInt(str[0]);
                            backNo = str[1];
                            backRegionName = str[4];
                        }
                        catch(Exception e) {

                        }
                    }

                    // When a route ID repeats, the first entry is kept.
                    if(backId >= 0 && !busIdNo.containsKey(backId))
                        busIdNo.put(backId, new String[]{backNo, backRegionName});
                }

            }
        }
        catch (Exception e) {
            busIdNo.clear();

            android.util.Log.d("Exception", e.toString());
            throw e;
        }
        finally {
            if(connection != null)
                try{connection.disconnect();}catch (Exception e){}

            if(isr != null)
                try{isr.close();}catch (Exception e){}

            if(br != null)
                try{br.close();}catch (Exception e){}
        }

        return busIdNo;
    }

    /**
     * 해당 정류소ID에 도착하는 도착정보를 웹에서 가져오는 기능
     * @param stationId
     */
    public static ArrayList<ArrivalVo> getBusArrivalInfoFromWeb(String stationId) throws Exception {
        // Each JSON entry yields one ArrivalVo for the first and second approaching bus. Each bus
        // gets a predicted time, a location value, and a suffix built from either the seat count
        // or the density code, depending on route type.
        ArrayList<ArrivalVo> baWebList = new ArrayList<>();

        String url = "https://www.gbis.go.kr/gbis2014/schBusAPI.action?cmd=searchBusStationJson&stationId=" + stationId;

        URL url_obj = null;
        HttpURLConnection connection = null;
        InputStreamReader isr = null;
        BufferedReader br = null;

        try {
            url_obj = new URL(ServerUrl.of(url));
            connection = (HttpURLConnection) url_obj.openConnection();


            isr = new InputStreamReader(connection.getInputStream(), "UTF-8");
            br = new BufferedReader(isr);

            String readedData = "";
            String lineStr = "";

            while ((lineStr = br.readLine()) != null) {
                readedData += lineStr;
            }

            JSONObject jsonObject = new JSONObject(readedData);
            JSONObject jsonResult = jsonObject.getJSONObject("result");
            // Every field below is read with getString, so a missing key in any entry throws and
            // fails the whole list.
            JSONArray jsonArray = jsonResult.getJSONArray("busArrivalInfo");

            for(int i=0; i<jsonArray.length(); i++) {
                JSONObject busObject = (JSONObject) jsonArray.get(i);
                String busNo = busObject.getString("routeName");
                String busId = busObject.getString("routeId");

                String firstM = busObject.getString("predictTime1");
                String secondM = busObject.getString("predictTime2");
                String firstT = busObject.getString("locationNo1");
                String secondT = busObject.getString("locationNo2");
                String firstRemainSeat = busObject.getString("remainSeatCnt1");
                String secondRemainSeat = busObject.getString("remainSeatCnt2");
                String firstDensity = busObject.getString("density1");
                String secondDensity = busObject.getString("density2");
                String routeDestName = busObject.getString("routeDestName");
                String routeType = busObject.getString("routeTypeCd");

                // Route type 30 shows no suffix at all.
                if("30".equals(routeType)) { // 마을버스
                    firstDensity = "";
                }
                else if("11".equals(routeType) || "12".equals(routeType)) {
                    // Without a seat count the crowding code is not shown either.
                    if(!"".equals(firstRemainSeat) && !"-1".equals(firstRemainSeat))
                        firstDensity = " (빈자리 : " + firstRemainSeat + ")";
                    else
                        firstDensity = "";
                }
                else {
                    // Other route types map density codes 4 down to 1 to fixed labels with a
                    // leading space. Any other non-empty code becomes empty, and an empty code
                    // stays empty.
                    if(!"".equals(firstDensity)) {
                        if("4".equals(firstDensity))
                            firstDensity = " (매우혼잡)";
                        else if("3".equals(firstDensity))
                            firstDensity = " (혼잡)";
                        else if("2".equals(firstDensity))
                            firstDensity = " (보통)";
                        else if("1".equals(firstDensity))
                            firstDensity = " (여유)";
                        else
                            firstDensity = "";
                    }
                }

                // The second bus gets the same treatment as the first, using its own density and
                // seat fields.
                if("30".equals(routeType)) { // 마을버스
                    secondDensity = "";
                }
                else if("11".equals(routeType) || "12".equals(routeType)) {
                    // A seat count of 5 gives " (빈자리 : 5)", while an empty count or -1 gives an
                    // empty suffix.
                    if(!"".equals(secondRemainSeat) && !"-1".equals(secondRemainSeat))
                        secondDensity = " (빈자리 : " + secondRemainSeat + ")";
                    else
                        secondDensity = "";
                }
                else {
                    if(!"".equals(secondDensity)) {
                        if("4".equals(secondDensity))
                            secondDensity = " (매우혼잡)";
                        else if("3".equals(secondDensity))
                            secondDensity = " (혼잡)";
                        else if("2".equals(secondDensity))
                            secondDensity = " (보통)";
                        else if("1".equals(secondDensity))
                            secondDensity = " (여유)";
                        else
                            secondDensity = "";
                    }
                }


                // The route ID must parse as an integer; otherwise the exception is logged and
                // rethrown below, and no list is returned.
                baWebList.add(new ArrivalVo(ArrivalVo.BUS, Integer.parseInt(busId), busNo, firstM, firstT, firstDensity, secondM, secondT, secondDensity, routeDestName));
            }
        }
        catch (Exception e) {
            android.util.Log.e("Error", android.util.Log.getStackTraceString(e));
            throw e;
        }
        finally {
            if(connection != null)
                try{connection.disconnect();}catch (Exception e){}

            if(isr != null)
                try{isr.close();}catch (Exception e){}

            if(br != null)
                try{br.close();}catch (Exception e){}
        }

        return baWebList;
    }
}
