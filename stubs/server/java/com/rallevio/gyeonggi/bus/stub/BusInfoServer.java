/*
 * STAND-IN for the Gyeonggi bus information server, which can't be reached from here. It answers
 * the requests GbisHelper and BimsHelper send (the system property gbis.server points them at it),
 * computing every answer from gbis-data.txt and the clock: on each route a bus leaves the first stop
 * every few minutes and moves on a stop every few minutes, so a stop's arrivals and a route's live
 * buses agree and change with time.
 */
package com.rallevio.gyeonggi.bus.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BusInfoServer {
    static final int PAGE_SIZE = 10;

    static class Stop {
        String id, no, region, lat, lon, name;
    }

    static class Route {
        String id, no, type, regions;
        int headway, perStop;   // minutes
        List<Stop> up = new ArrayList<>(), down = new ArrayList<>();
        Map<String, String[]> days = new LinkedHashMap<>();

        List<Stop> stops() {
            List<Stop> all = new ArrayList<>(up);
            all.addAll(down);
            return all;
        }

        boolean isSeatBus() {
            return "11".equals(type) || "12".equals(type);
        }
    }

    /** A bus on its route: its departure number and how far it has come. */
    static class Bus {
        long number;
        int position;          // index in Route.stops() of the stop it is at
        long secondsOnRoute;

        String plate() {
            return "경기70바" + String.format("%04d", (number * 37) % 10000);
        }

        int seats(Route route) {
            return route.isSeatBus() ? (int) ((number * 7 + position * 3) % 41) : -1;
        }

        int density() {
            return (int) ((number + position) % 4) + 1;
        }
    }

    final Map<String, Stop> stops = new LinkedHashMap<>();
    final Map<String, Route> routes = new LinkedHashMap<>();
    private HttpServer server;
    /** How long each answer waits, so that a test can act while a request is on its way. */
    public volatile long delayMillis;

    /** Starts a server on a free loopback port with the data file from the class path. */
    public static BusInfoServer start() throws IOException {
        BusInfoServer s = new BusInfoServer();
        s.load();
        s.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    /** Scheme, host and port, the value for the gbis.server property. */
    public String address() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void load() throws IOException {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                BusInfoServer.class.getClassLoader().getResourceAsStream("gbis-data.txt"), StandardCharsets.UTF_8))) {
            Route route = null;
            String line;
            while ((line = in.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) continue;
                String[] f = line.split("\\|");
                if ("stop".equals(f[0])) {
                    Stop s = new Stop();
                    s.id = f[1]; s.no = f[2]; s.region = f[3]; s.lat = f[4]; s.lon = f[5]; s.name = f[6];
                    stops.put(s.id, s);
                } else if ("route".equals(f[0])) {
                    route = new Route();
                    route.id = f[1]; route.no = f[2]; route.type = f[3]; route.regions = f[4];
                    route.headway = Integer.parseInt(f[5]);
                    route.perStop = Integer.parseInt(f[6]);
                    routes.put(route.id, route);
                } else if ("up".equals(f[0]) || "down".equals(f[0])) {
                    for (int i = 1; i < f.length; i++) ("up".equals(f[0]) ? route.up : route.down).add(stops.get(f[i]));
                } else if ("day".equals(f[0])) {
                    route.days.put(f[1], new String[]{f[2], f[3], f[4], f[5], f[6], f[7]});
                }
            }
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            Thread.sleep(delayMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> params = new HashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        parse(new String(body, StandardCharsets.UTF_8), params);
        JSONObject answer = null;
        try {
            if (exchange.getRequestURI().getPath().endsWith("/gbis2014/schBusAPI.action")) {
                long now = System.currentTimeMillis() / 1000;
                String cmd = params.get("cmd");
                if ("searchAllJson".equals(cmd)) answer = searchAll(params);
                else if ("searchRouteJson".equals(cmd)) answer = searchRoute(params.get("routeId"), now);
                else if ("searchBusStationJson".equals(cmd)) answer = searchStation(params.get("stationId"), now);
            }
        } catch (Exception e) {
            answer = null;
        }
        byte[] out = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static void parse(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) return;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static int page(Map<String, String> params, String key) {
        try {
            return Math.max(1, Integer.parseInt(params.get(key)));
        } catch (Exception e) {
            return 1;
        }
    }

    /** Routes whose number holds the keyword, and stops whose name or number holds it, a page each. */
    JSONObject searchAll(Map<String, String> params) throws Exception {
        String keyword = params.getOrDefault("searchKeyword", "");
        List<JSONObject> routeHits = new ArrayList<>();
        for (Route r : routes.values()) {
            if (!keyword.isEmpty() && r.no.contains(keyword)) {
                routeHits.add(new JSONObject().put("routeId", r.id).put("routeNm", r.no)
                        .put("routeTp", r.type).put("routeRegoin", r.regions));
            }
        }
        List<JSONObject> stopHits = new ArrayList<>();
        for (Stop s : stops.values()) {
            if (!keyword.isEmpty() && (s.name.contains(keyword) || s.no.contains(keyword))) {
                stopHits.add(new JSONObject().put("stationId", s.id).put("stationNm", s.name).put("stationNo", s.no)
                        .put("districtGnm", s.region).put("lat", s.lat).put("lon", s.lon));
            }
        }
        int routePage = page(params, "pageOfRoute");
        int stopPage = page(params, "pageOfBus");
        JSONObject result = new JSONObject()
                .put("busRoute", new JSONObject().put("list", pageOf(routeHits, routePage))
                        .put("pageOfRoute", routePage).put("totalCount", routeHits.size()))
                .put("busStation", new JSONObject().put("list", pageOf(stopHits, stopPage))
                        .put("pageOfBus", stopPage).put("totalCount", stopHits.size()));
        return new JSONObject().put("result", result);
    }

    private static JSONArray pageOf(List<JSONObject> hits, int page) {
        JSONArray list = new JSONArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(hits.size(), page * PAGE_SIZE); i++) list.put(hits.get(i));
        return list;
    }

    /** The buses now on the route, first stop first. */
    static List<Bus> buses(Route route, long now) {
        List<Bus> buses = new ArrayList<>();
        long headway = route.headway * 60L, perStop = route.perStop * 60L;
        long onRoute = route.stops().size() * perStop;
        for (long n = now / headway; n * headway > now - onRoute; n--) {
            Bus bus = new Bus();
            bus.number = n;
            bus.secondsOnRoute = now - n * headway;
            bus.position = (int) (bus.secondsOnRoute / perStop);
            buses.add(bus);
        }
        return buses;
    }

    JSONObject searchRoute(String routeId, long now) throws Exception {
        Route route = routes.get(routeId);
        JSONObject gg = new JSONObject().put("routeTypeCd", route.type)
                .put("up", new JSONObject().put("list", stopList(route.up)))
                .put("down", new JSONObject().put("list", stopList(route.down)));
        JSONObject times = new JSONObject();
        for (Map.Entry<String, String[]> day : route.days.entrySet()) {
            String suffix = "1".equals(day.getKey()) ? "" : day.getKey();
            String[] v = day.getValue();
            times.put("peekAlloc" + suffix, v[0]).put("npeekAlloc" + suffix, v[1])
                    .put("upFirstTime" + suffix, v[2]).put("upLastTime" + suffix, v[3])
                    .put("downFirstTime" + suffix, v[4]).put("downLastTime" + suffix, v[5]);
        }
        gg.put("route", times);
        JSONArray live = new JSONArray();
        List<Stop> all = route.stops();
        for (Bus bus : buses(route, now)) {
            live.put(new JSONObject()
                    .put("busDirList", new JSONArray().put(bus.position < route.up.size() ? "1" : "2"))
                    .put("fromStationId", all.get(bus.position).id)
                    .put("busNo", new JSONArray().put(bus.plate()))
                    .put("busSapceList", new JSONArray().put(new JSONObject().put("remainSeatCnt1", String.valueOf(bus.seats(route)))))
                    .put("density", String.valueOf(bus.density())));
        }
        JSONObject result = new JSONObject().put("gg", gg).put("realTime", new JSONObject().put("list", live));
        return new JSONObject().put("result", result);
    }

    private static JSONArray stopList(List<Stop> stops) throws Exception {
        JSONArray list = new JSONArray();
        for (Stop s : stops) {
            list.put(new JSONObject().put("stationId", s.id).put("stationNm", s.name).put("stationNo", s.no)
                    .put("gnm", s.region).put("lon", s.lon).put("lat", s.lat));
        }
        return list;
    }

    /** For each route through the stop, the next two buses to reach it. */
    JSONObject searchStation(String stationId, long now) throws Exception {
        JSONArray arrivals = new JSONArray();
        for (Route route : routes.values()) {
            List<Stop> all = route.stops();
            if (!all.contains(stops.get(stationId))) continue;
            long perStop = route.perStop * 60L;
            List<long[]> coming = new ArrayList<>();    // seconds to go, stops to go, bus index, stop index
            List<Bus> buses = buses(route, now);
            for (int at = 0; at < all.size(); at++) {
                if (!all.get(at).id.equals(stationId)) continue;
                for (int b = 0; b < buses.size(); b++) {
                    Bus bus = buses.get(b);
                    if (bus.position < at) coming.add(new long[]{at * perStop - bus.secondsOnRoute, at - bus.position, b, at});
                }
            }
            coming.sort((x, y) -> Long.compare(x[0], y[0]));
            JSONObject item = new JSONObject().put("routeName", route.no).put("routeId", route.id).put("routeTypeCd", route.type);
            String dest = route.down.isEmpty() ? route.up.get(route.up.size() - 1).name : route.down.get(route.down.size() - 1).name;
            for (int i = 1; i <= 2; i++) {
                if (coming.size() >= i) {
                    long[] c = coming.get(i - 1);
                    Bus bus = buses.get((int) c[2]);
                    item.put("predictTime" + i, String.valueOf((c[0] + 59) / 60)).put("locationNo" + i, String.valueOf(c[1]))
                            .put("remainSeatCnt" + i, String.valueOf(bus.seats(route))).put("density" + i, String.valueOf(bus.density()));
                    if (i == 1 && c[3] < route.up.size()) dest = route.up.get(route.up.size() - 1).name;
                } else {
                    item.put("predictTime" + i, "").put("locationNo" + i, "").put("remainSeatCnt" + i, "").put("density" + i, "");
                }
            }
            arrivals.put(item.put("routeDestName", dest));
        }
        return new JSONObject().put("result", new JSONObject().put("busArrivalInfo", arrivals));
    }
}
