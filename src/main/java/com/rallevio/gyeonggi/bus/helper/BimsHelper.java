/*
 * Queries the Gyeonggi bus information web service over HTTP and turns its replies into the app's
 * value objects. It covers five kinds of data: route search hits, bus stop search hits, a route's
 * stops with live bus positions, a route's timetable and arrivals at one stop. Each public method
 * works alone: it opens its own HttpURLConnection, sends either a POST form body or a GET query,
 * reads the whole reply into one string, walks fixed key paths, and closes its resources in
 * finally. No state is kept between calls. The static makeDensityInfo is the shared formatter that
 * turns a route type code plus a seat count or crowding code into a short display suffix. All
 * calls do blocking network I/O, so on Android they must run off the main thread.
 */
package com.rallevio.gyeonggi.bus.helper;

import android.graphics.Color;
import android.util.Log;

import com.rallevio.gyeonggi.bus.vo.ArrivalVo;
import com.rallevio.gyeonggi.bus.vo.BusVo;
import com.rallevio.gyeonggi.bus.vo.BusstopVo;
import com.rallevio.gyeonggi.bus.vo.RouteLocateVo;
import com.rallevio.gyeonggi.bus.vo.RouteScheduleVo;
import com.rallevio.gyeonggi.bus.vo.RouteVo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.XML;

/**
 * 버스 정보 조회 관련 클래스
 */
public class BimsHelper {
	/**
	 * Searches routes by keyword and returns one page of the busRoute section of the reply. A
	 * reply without result, busRoute or list throws a JSONException, which is logged and rethrown.
	 * An empty list gives an empty result.
	 */
	public static ArrayList<BusVo> getBusList(String keyword, int page) throws Exception {
		HttpURLConnection con = null;
		OutputStreamWriter out = null;
		InputStreamReader in = null;
		BufferedReader bread = null;
		ArrayList<BusVo> busList = new ArrayList<BusVo>();
		try {
			// 버스 노선 검색
			String host = "https://www.gbis.go.kr/gbis2014/schBusAPI.action";
			// Only pageOfRoute follows the page argument, because only the route section is read.
			// The keyword is form-encoded as UTF-8, and a null keyword makes URLEncoder.encode
			// throw NullPointerException.
			String param = "cmd=searchAllJson"
					+ "&pageOfRoute=" + page
					+ "&pageOfBus=1"
					+ "&pageOfSubway=1"
					+ "&pageOfPOI=1"
					+ "&searchGubun=undefined"
					+ "&routeNameType=undefined"
					+ "&searchKeyword=" + URLEncoder.encode(keyword, "UTF-8");
			// The request parameters travel in the POST body, not the URL, so the URL passed to
			// ServerUrl.of is the bare endpoint.
			con = (HttpURLConnection) new URL(ServerUrl.of(host)).openConnection();
			con.setRequestMethod("POST");
			// setDoOutput must come before getOutputStream, which HttpURLConnection otherwise
			// refuses for writing a request body.
			con.setDoOutput(true);
			out = new OutputStreamWriter(con.getOutputStream());
			out.write(param);
			// OutputStreamWriter buffers characters, so the flush pushes the whole form body into
			// the connection before getInputStream sends the request and waits for the reply.
			out.flush();
			in = new InputStreamReader(con.getInputStream());
			bread = new BufferedReader(in);
			String line = null;
			StringBuilder sb = new StringBuilder();
			// readLine strips line breaks, so the reply is joined into one string with no
			// separators. This is harmless for JSON structure.
			while ((line = bread.readLine()) != null) {
				sb.append(line);
			}
			JSONObject json = new JSONObject(sb.toString());
			json = json.getJSONObject("result");
			json = json.getJSONObject("busRoute");
			JSONArray list = json.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject vo = list.getJSONObject(i);
				// Items without routeId or routeNm are skipped. districtName and routeTp may be null.
				String routeId = (vo.has("routeId"))?vo.getString("routeId").trim():null;
				String name = (vo.has("routeNm"))?vo.getString("routeNm").trim():null;
				String districtName = (vo.has("routeRegoin"))?vo.getString("routeRegoin").trim():null;
				String routeTp = (vo.has("routeTp"))?vo.getString("routeTp").trim():null;
				// Only items with both an id and a name become a BusVo. The route type code, which
				// may be null, is passed both raw and through GbisHelper.getRouteTypeName.
				if (name != null && routeId != null) {
					busList.add(new BusVo(routeId, name, routeTp, GbisHelper.getRouteTypeName(routeTp), districtName));
				}
			}
		} catch (Exception e) {
			// The error is logged and then rethrown so the caller still sees the failure. The
			// finally block runs on both paths.
			Log.e("ERR", Log.getStackTraceString(e));
			throw e;
		} finally {
			// Each resource is released in its own try with the exception ignored, so a failure
			// closing one does not stop the others from being closed.
			if (con != null) {
				try {
					con.disconnect();
				} catch (Exception e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (bread != null) {
				try {
					bread.close();
				} catch (Exception e) {
				}
			}
		}
		return busList;
	}

	/**
	 * Searches bus stops by keyword and returns one page of the busStation section. All six
	 * station fields are read with getString, so a single item missing any of them throws and the
	 * whole call fails with no partial list.
	 */
	public static ArrayList<BusstopVo> getBusstopList(String keyword, int page) throws Exception {
		HttpURLConnection con = null;
		OutputStreamWriter out = null;
		InputStreamReader in = null;
		BufferedReader bread = null;
		ArrayList<BusstopVo> busstopList = new ArrayList<BusstopVo>();
		try {
			// 버스정류장 가져오기
			String host = "https://www.gbis.go.kr/gbis2014/schBusAPI.action";
			// Here page drives pageOfBus, since only the busStation section is read. The keyword
			// is upper-cased and form-encoded before it is sent.
			String param = "cmd=searchAllJson"
					+ "&searchKeyword="+URLEncoder.encode(keyword.toUpperCase(), "UTF-8")
					+ "&pageOfRoute=" + "1"
					+ "&pageOfBus=" + page
					+ "&pageOfSubway=" + "1"
					+ "&pageOfPOI=" + "1"
					+ "&searchGubun=undefined"
					+ "&routeNameType=undefined";
			
			con = (HttpURLConnection) new URL(ServerUrl.of(host)).openConnection();
			con.setRequestMethod("POST");
			// Declares the body as UTF-8 form data, matching the UTF-8 encoding applied to the
			// keyword above.
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			con.setDoOutput(true);
			out = new OutputStreamWriter(con.getOutputStream());
			out.write(param);
			out.flush();
			in = new InputStreamReader(con.getInputStream());
			bread = new BufferedReader(in);
			String line = null;
			StringBuilder sb = new StringBuilder();
			while ((line = bread.readLine()) != null) {
				sb.append(line);
			}
			JSONObject json = new JSONObject(sb.toString());
			json = json.getJSONObject("result");
			json = json.getJSONObject("busStation");
			JSONArray list = json.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) {
				JSONObject vo = list.getJSONObject(i);
				String stationId = vo.getString("stationId");
				String name = vo.getString("stationNm");
				String stationNo = vo.getString("stationNo");
				String districtName = vo.getString("districtGnm");
				String lon = vo.getString("lon");
				String lat = vo.getString("lat");
				// Left-pads the stop number with zeros to five characters, for example "123" gets
				// two zeros at j=3 and j=4 and becomes "00123". Numbers of five or more characters
				// are left unchanged.
				for (int j=stationNo.length(); j<5; j++) {
					stationNo = "0"+stationNo;
				}
				busstopList.add(new BusstopVo(stationId, name, districtName, stationNo, lon, lat));
			}
		} catch (Exception e) {
			Log.e("ERR", Log.getStackTraceString(e));
			throw e;
		} finally {
			if (con != null) {
				try {
					con.disconnect();
				} catch (Exception e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (bread != null) {
				try {
					bread.close();
				} catch (Exception e) {
				}
			}
		}
		return busstopList;
	}

	/**
	 * Older live-location lookup that asks a separate REST host with a GET query and parses an XML
	 * reply through XML.toJSONObject. It never throws: any error is logged and whatever map has
	 * been built so far is returned, possibly empty. The result is keyed by station id.
	 */
	@Deprecated
	public static HashMap<String, RouteLocateVo> getRouteLocateList(String routeId, String routeType) {
		String resultText = "";
		HttpURLConnection con = null;
		InputStreamReader in = null;
		BufferedReader bread = null;
		HashMap<String, RouteLocateVo> locateList = new HashMap<String, RouteLocateVo>();
		try {
			String host = "https://api.gbis.go.kr/ws/rest/buslocationservice";
			String param = "";
			param += "?" + "serviceKey=" + "1234567890";
			param += "&" + "routeId=" + routeId;
			// Logs the full request URL at debug level under the tag BUS.
			Log.d("BUS", host + param);
			con = (HttpURLConnection) new URL(ServerUrl.of(host + param)).openConnection();
			in = new InputStreamReader(con.getInputStream(), "UTF-8");
			// Unlike the POST methods, this reader decodes the reply explicitly as UTF-8.
			bread = new BufferedReader(in);
			String line = "";
			while ((line = bread.readLine()) != null) {
				resultText += line;
			}

			JSONObject node = null;
			JSONObject msgBody = null;
			JSONArray busLocationList = null;
			// A reply without a response element throws here and ends in the outer catch with an
			// empty map. A response without msgBody also returns the empty map.
			JSONObject responseVo = XML.toJSONObject(resultText).getJSONObject("response");

			if (responseVo.has("msgBody")) {
				msgBody = responseVo.getJSONObject("msgBody");
				if (!msgBody.has("busLocationList")) {
					return locateList;
				}
				// 항목이 하나뿐이면 배열이 아닌 객체로 온다
				try {
					// Any exception from getJSONArray falls back to reading a single object. If
					// that also fails, the exception reaches the outer catch.
					busLocationList = msgBody.getJSONArray("busLocationList");
				} catch (Exception e) {
					node = msgBody.getJSONObject("busLocationList");
					busLocationList = new JSONArray();
					busLocationList.put(node);
				}

				for (int i = 0; i < busLocationList.length(); i++) {
					node = busLocationList.getJSONObject(i);

					String stationId = node.getString("stationId");
					String plateNo = node.getString("plateNo");
					String stateCd = node.getString("stateCd");
					String density = node.getString("density");
					String remainSeatCnt = node.getString("remainSeatCnt");
					// The route type given by the caller decides whether seat count or crowding
					// text is shown.
					String densityStr = makeDensityInfo(routeType, remainSeatCnt, density);

					// When several buses report the same station, only the first one in the list
					// is kept.
					if (locateList.containsKey(stationId) == false) {
						locateList.put(stationId, new RouteLocateVo(plateNo, densityStr, stateCd));
					}
				}

			}

		} catch (Exception e) {
			Log.e("ERR", Log.getStackTraceString(e));
		} finally {
			if (con != null) {
				try {
					con.disconnect();
				} catch (Exception e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (bread != null) {
				try {
					bread.close();
				} catch (Exception e) {
				}
			}
		}

		return locateList;
	}

	/**
	 * Loads a route's stops and marks where buses currently are, using two passes over one reply.
	 * The realTime list first fills a map from station id to bus info. The up and down stop lists
	 * then each produce a RouteVo, which is given the bus found for its station id. Errors outside
	 * the per-bus loop are logged and rethrown.
	 */
	public static ArrayList<RouteVo> getRouteList(String routeId, String routeType) throws Exception {
		HttpURLConnection con = null;
		OutputStreamWriter out = null;
		InputStreamReader in = null;
		BufferedReader bread = null;
		HashMap<String, RouteLocateVo> locateList = new HashMap<String, RouteLocateVo>();
		ArrayList<RouteVo> routeList = new ArrayList<RouteVo>();
		try {
			// 버스 경로 가져오기
			String host = "https://www.gbis.go.kr/gbis2014/schBusAPI.action";
			String param = "cmd=searchRouteJson"
					+ "&routeId=" + routeId;
			con = (HttpURLConnection) new URL(ServerUrl.of(host)).openConnection();
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			con.setDoOutput(true);
			out = new OutputStreamWriter(con.getOutputStream());
			out.write(param);
			out.flush();
			in = new InputStreamReader(con.getInputStream());
			bread = new BufferedReader(in);
			String line = null;
			StringBuilder sb = new StringBuilder();
			while ((line = bread.readLine()) != null) {
				sb.append(line);
			}
			JSONObject json = new JSONObject(sb.toString());
			json = json.getJSONObject("result");
			JSONObject gg = json.getJSONObject("gg");
			
			// Density text below is formatted with the route type code taken from the reply.
			routeType = gg.getString("routeTypeCd");
			
			// 실시간 정보 추출
			JSONObject realTime = json.getJSONObject("realTime");
			JSONArray arrayRealTime = realTime.getJSONArray("list");
			// Each real-time entry is parsed in its own try. An entry missing a key or having an
			// empty busNo array is logged under the tag JDK and skipped, while the remaining
			// entries still load.
			for (int i=0; i<arrayRealTime.length(); i++) {
				JSONObject obj = arrayRealTime.getJSONObject(i);
				try {
					JSONArray busDirList = obj.getJSONArray("busDirList");
					// 비어 있으면 예외로 건너뛴다
					busDirList.getString(0);

					String stationId = obj.getString("fromStationId");
					String plateNo = obj.getJSONArray("busNo").getString(0);
					// Stays "" when busSapceList is absent. For types 11 and 12, makeDensityInfo
					// then shows no seat text.
					String remainSeatCnt = "";
					if(obj.has("busSapceList")) {
						JSONArray busSapceList = obj.getJSONArray("busSapceList");
						JSONObject busSapceObj = busSapceList.getJSONObject(0);
						remainSeatCnt = busSapceObj.getString("remainSeatCnt1"); 
					}
					String density = obj.getString("density");
					String densityStr = makeDensityInfo(routeType, remainSeatCnt, density);
					// put replaces any earlier entry, so the last bus reported for a station wins.
					// This is the opposite of the deprecated method. No state code is available
					// from this reply, so null is stored.
					locateList.put(stationId, new RouteLocateVo(plateNo, densityStr, null));
				} catch (Exception e) {
					Log.e("JDK", Log.getStackTraceString(e));
					continue;
				}
			}

			// 노선 좌표 추출
			JSONObject up = gg.getJSONObject("up");
			JSONObject down = gg.getJSONObject("down");
			
			JSONArray listUp = up.getJSONArray("list");
			JSONArray listDown = down.getJSONArray("list");
			JSONArray[] lists = {listUp, listDown};
			// Index 0 is the up direction and index 1 the down direction. The returned list holds
			// all up stops first, then all down stops, in reply order.
			for (int i=0; i<2; i++) {
				JSONArray list = lists[i];
				for (int j=0; j<list.length(); j++) {
					JSONObject item = list.getJSONObject(j);
					// Every stop field may end up null. A null station id never matches the map,
					// because the keys come from getString, so such a stop gets no bus.
					String stationId = (item.has("stationId"))?item.getString("stationId"):null;
					String stationName = (item.has("stationNm"))?item.getString("stationNm"):null;
					String stationNo = (item.has("stationNo"))?item.getString("stationNo"):null;
					String citycode = (item.has("gnm"))?item.getString("gnm"):null;
					String lon = (item.has("lon"))?item.getString("lon"):null;
					String lat = (item.has("lat"))?item.getString("lat"):null;
					// 방향이 상행이면 #30b5c8, 하행이면 #ffbf00
					int color = (i==0)?Color.parseColor("#30b5c8"):Color.parseColor("#ffbf00");

					RouteLocateVo routeLocateVo = null;
					if (locateList.containsKey(stationId)) {
						routeLocateVo = locateList.get(stationId);
					}
					routeList.add(new RouteVo(stationId, stationName, stationNo, citycode, lon, lat, routeLocateVo, true, color));
				}
			}
		} catch (Exception e) {
			Log.e("ERR", Log.getStackTraceString(e));
			throw e;
		} finally {
			if (con != null) {
				try {
					con.disconnect();
				} catch (Exception e) {
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (bread != null) {
				try {
					bread.close();
				} catch (Exception e) {
				}
			}
		}

		return routeList;
	}

	/**
	 * Reads a route's timetable from result.gg.route with a GET request. It returns header and
	 * detail pairs for up to four day types: keys without a suffix are weekday, and suffixes 2, 3
	 * and 4 are Saturday, Sunday and holiday. The list therefore has 0, 2, 4, 6 or 8 entries.
	 */
	public static ArrayList<RouteScheduleVo> getRouteScheduleList(String routeId) throws Exception {
		InputStreamReader in = null;
		BufferedReader bread = null;
		ArrayList<RouteScheduleVo> routeScheduleList = new ArrayList<RouteScheduleVo>();
		HttpURLConnection con = null;
		try {
			String host = "https://www.gbis.go.kr/gbis2014/schBusAPI.action";
			host += "?cmd=" + "searchRouteJson";
			host += "&" + "routeId=" + routeId;
			Log.d("BUS", host);
			con = (HttpURLConnection) new URL(ServerUrl.of(host)).openConnection();
			in = new InputStreamReader(con.getInputStream(), "UTF-8");
			bread = new BufferedReader(in);
			String line = "";
			String resultText = "";
			while ((line = bread.readLine()) != null) {
				resultText += line;
			}

			// A reply without result throws. Missing gg or route only leaves the list empty.
			JSONObject json = new JSONObject(resultText);
			json = json.getJSONObject("result");
			if (json.has("gg")) {
				JSONObject gg = json.getJSONObject("gg");
				if (gg.has("route")) {
					JSONObject route = gg.getJSONObject("route");
					// A day type is added only when all six of its keys are present. Otherwise
					// that day is skipped silently.
					if (route.has("peekAlloc") && route.has("npeekAlloc")) {
						if (route.has("upFirstTime") && route.has("upLastTime")) {
							if (route.has("downFirstTime") && route.has("downLastTime")) {
								String week = "평일";
								// For example, peekAlloc "10" and npeekAlloc "20" give "10분 ~
								// 20분".
								String runningTime = route.getString("peekAlloc") + "분 ~ " + route.getString("npeekAlloc") + "분";
								String upDirectionTime = route.getString("upFirstTime") + " ~ " + route.getString("upLastTime");
								String downDirectionTime = route.getString("downFirstTime") + " ~ " + route.getString("downLastTime");
								
								// Removes everything except the digits 1 to 9. If nothing is left,
								// the text is replaced with 정보없음. For example "0분 ~ 0분" strips to
								// "" and is replaced, while "05:30 ~ 23:00" strips to "5323" and
								// is kept as it is.
								String strTemp = runningTime.replaceAll("[^1-9]", "");
								if (strTemp.length() == 0) runningTime = "정보없음";
								strTemp = upDirectionTime.replaceAll("[^1-9]", "");
								if (strTemp.length() == 0) upDirectionTime = "정보없음";
								strTemp = downDirectionTime.replaceAll("[^1-9]", "");
								if (strTemp.length() == 0) downDirectionTime = "정보없음";
								
								// The header entry carrying only the day name always comes
								// immediately before its detail entry.
								routeScheduleList.add(new RouteScheduleVo(week));
								routeScheduleList.add(new RouteScheduleVo(runningTime, upDirectionTime, downDirectionTime));
							}
						}
					}
					if (route.has("peekAlloc2") && route.has("npeekAlloc2")) {
						if (route.has("upFirstTime2") && route.has("upLastTime2")) {
							if (route.has("downFirstTime2") && route.has("downLastTime2")) {
								String week = "토요일";
								String runningTime = route.getString("peekAlloc2") + "분 ~ " + route.getString("npeekAlloc2") + "분";
								String upDirectionTime = route.getString("upFirstTime2") + " ~ " + route.getString("upLastTime2");
								String downDirectionTime = route.getString("downFirstTime2") + " ~ " + route.getString("downLastTime2");

								String strTemp = runningTime.replaceAll("[^1-9]", "");
								if (strTemp.length() == 0) runningTime = "정보없음";
								strTemp = upDirectionTime.replaceAll("[^1-9]", "");
								if (strTemp.length() == 0) upDirectionTime = "정보없음";
								strTemp = downDirectionTime.replaceAll("[^1-9]", "");
								if (strTemp.length() == 0) downDirectionTime = "정보없음";
								
								routeScheduleList.add(new RouteScheduleVo(week));
								routeScheduleList.add(new RouteScheduleVo(runningTime, upDirectionTime, downDirectionTime));
							}
						}
					}
					if (route.has("peekAlloc3") && route.has("npeekAlloc3")) {
						if (route.has("upFirstTime3") && route.has("upLastTime3")) {
							if (route.has("downFirstTime3") && route.has("downLastTime3")) {
								String week = "일요일";
								String runningTime = route.getString("peekAlloc3") + "분 ~ " + route.getString("npeekAlloc3") + "분";
								String upDirectionTime = route.getString("upFirstTime3") + " ~ " + route.getString("upLastTime3");
								String downDirectionTime = route.getString("downFirstTime3") + " ~ " + route.getString("downLastTime3");

								String strTemp = runningTime.replaceAll("[^1-9]", "");
								if (strTemp.length() == 0) runningTime = "정보없음";
								strTemp = upDirectionTime.replaceAll("[^1-9]", "");
								if (strTemp.length() == 0) upDirectionTime = "정보없음";
								strTemp = downDirectionTime.replaceAll("[^1-9]", "");
								if (strTemp.length() == 0) downDirectionTime = "정보없음";
								
								routeScheduleList.add(new RouteScheduleVo(week));
								routeScheduleList.add(new RouteScheduleVo(runningTime, upDirectionTime, downDirectionTime));
							}
						}
					}
					if (route.has("peekAlloc4") && route.has("npeekAlloc4")) {
						if (route.has("upFirstTime4") && route.has("upLastTime4")) {
							if (route.has("downFirstTime4") && route.has("downLastTime4")) {
								String week = "공휴일";
								String runningTime = route.getString("peekAlloc4") + "분 ~ " + route.getString("npeekAlloc4") + "분";
								String upDirectionTime = route.getString("upFirstTime4") + " ~ " + route.getString("upLastTime4");
								String downDirectionTime = route.getString("downFirstTime4") + " ~ " + route.getString("downLastTime4");

								String strTemp = runningTime.replaceAll("[^1-9]", "");
								if (strTemp.length() == 0) runningTime = "정보없음";
								strTemp = upDirectionTime.replaceAll("[^1-9]", "");
								if (strTemp.length() == 0) upDirectionTime = "정보없음";
								strTemp = downDirectionTime.replaceAll("[^1-9]", "");
								if (strTemp.length() == 0) downDirectionTime = "정보없음";
								
								routeScheduleList.add(new RouteScheduleVo(week));
								routeScheduleList.add(new RouteScheduleVo(runningTime, upDirectionTime, downDirectionTime));
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e("ERR", Log.getStackTraceString(e));
			throw e;
		} finally {
			if (con != null) {
				try {
					con.disconnect();
				} catch (Exception e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (bread != null) {
				try {
					bread.close();
				} catch (Exception e) {
				}
			}
		}
		return routeScheduleList;
	}

	/**
	 * 버스 도착 정보 가져오기
	 * @param stationId
	 * @return 도착 정보 목록
	 */
	public static ArrayList<ArrivalVo> getArrivalList(String stationId) throws Exception {
		InputStreamReader in = null;
		BufferedReader bread = null;
		ArrayList<ArrivalVo> busArrivalList = new ArrayList<ArrivalVo>();
		HttpURLConnection con = null;
		try {
			String host = "https://www.gbis.go.kr/gbis2014/schBusAPI.action";
			host += "?cmd=" + "searchBusStationJson";
			host += "&" + "stationId=" + stationId;
			Log.d("BUS", host);
			con = (HttpURLConnection) new URL(ServerUrl.of(host)).openConnection();
			// Limits the connect wait to 1 second and each read to 5 seconds. A timeout raises
			// SocketTimeoutException, which is logged and rethrown.
			con.setConnectTimeout(1000);
			con.setReadTimeout(5000);
			in = new InputStreamReader(con.getInputStream(), "UTF-8");
			bread = new BufferedReader(in);
			String line = "";
			String resultText = "";
			while ((line = bread.readLine()) != null) {
				resultText += line;
			}
			JSONObject json = new JSONObject(resultText);
			// A reply without result, or without busArrivalInfo, returns an empty list instead of
			// failing.
			if (json.has("result")) {
				json = json.getJSONObject("result");
				if (json.has("busArrivalInfo")) {
					JSONArray list = null;
					// 항목이 하나뿐이면 배열이 아닌 객체로 온다
					try {
						list = json.getJSONArray("busArrivalInfo");
					} catch (Exception e) {
						JSONObject node = json.getJSONObject("busArrivalInfo");
						list = new JSONArray();
						list.put(node);
					}
					for (int i = 0; i < list.length(); i++) {
						// Each arrival item must carry all twelve keys read below. One missing key
						// throws and fails the whole call.
						JSONObject vo = (JSONObject) list.get(i);
						String routeName = vo.getString("routeName");
						String routeId = vo.getString("routeId");

						String predictTime1 = vo.getString("predictTime1");
						String predictTime2 = vo.getString("predictTime2");
						String locationNo1 = vo.getString("locationNo1");
						String locationNo2 = vo.getString("locationNo2");
						String remainSeatCnt1 = vo.getString("remainSeatCnt1");
						String remainSeatCnt2 = vo.getString("remainSeatCnt2");
						String density1 = vo.getString("density1");
						String density2 = vo.getString("density2");
						String routeDestName = vo.getString("routeDestName");
						String routeTypeCd = vo.getString("routeTypeCd");
						
						// Both upcoming buses share the route type, but each gets its own seat or
						// crowding text from its own counts.
						String first_density_text = makeDensityInfo(routeTypeCd, remainSeatCnt1, density1);
						String second_density_text = makeDensityInfo(routeTypeCd, remainSeatCnt2, density2);
						
						busArrivalList.add(new ArrivalVo(routeId, routeName, routeDestName, predictTime1, locationNo1, first_density_text,
								predictTime2, locationNo2, second_density_text));
					}
				}
			}
		} catch (Exception e) {
			Log.e("Error", Log.getStackTraceString(e));
			throw e;
		} finally {
			if (con != null) {
				try {
					con.disconnect();
				} catch (Exception e) {
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
			if (bread != null) {
				try {
					bread.close();
				} catch (Exception e) {
				}
			}
		}
		return busArrivalList;
	}

	/**
	 * Builds the suffix shown after a bus entry and returns "" when there is nothing to show. Type
	 * "30" always gives "". Types "11" and "12" show the seat count, for example "7" gives "(7석)",
	 * unless the count is "" or "-1". Every other type maps crowding codes "1" to "4" to a label,
	 * for example "3" gives " (혼잡)". Any other code gives "".
	 */
	private static String makeDensityInfo(String routeTypeCd, String remainSeatCnt, String density) {
		String densityStr = "";
		// 노선 유형 30은 표시하지 않는다.
		if ("30".equals(routeTypeCd)) {
		}
		// 노선 유형 11, 12는 빈좌석 정보를 보여준다.
		else if ("11".equals(routeTypeCd) || "12".equals(routeTypeCd)) {
			// Both "" and "-1" mean the seat count is unknown, so no text is added for them.
			if ("".equals(remainSeatCnt) == false && "-1".equals(remainSeatCnt) == false) {
				densityStr = "(" + remainSeatCnt + "석)";
			}
		}
		// 그 외 버스인 경우 혼잡도 정보 보여준다.
		else {
			if ("".equals(density) == false) {
				if ("4".equals(density)) {
					densityStr = " (매우혼잡)";
				} else if ("3".equals(density)) {
					densityStr = " (혼잡)";
				} else if ("2".equals(density)) {
					densityStr = " (보통)";
				} else if ("1".equals(density)) {
					densityStr = " (여유)";
				}
			}
		}
		return densityStr;
	}
}
