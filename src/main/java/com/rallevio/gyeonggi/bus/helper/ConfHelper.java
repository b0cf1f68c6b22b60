/*
 * Keeps the app's settings in the private preferences file "conf": a sort flag, three string lists
 * (starred bus numbers and two search histories) and two lists of JSON objects (recent buses and
 * stops). Each list lives as one JSON array string; every change reads the whole array, edits it
 * and writes it back with apply(). String lists go through addString and removeString, which keep
 * a value at most once with the newest at index 0. Object lists go through save, which matches
 * entries by their "id" read as text; readArray and putFirst are package-visible so BookmarkHelper
 * and RecentResultHelper share these rules on their own files.
 */
package com.rallevio.gyeonggi.bus.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.rallevio.gyeonggi.bus.bean.BusNoVo;
import com.rallevio.gyeonggi.bus.bean.BusstopVo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The app's saved settings: the arrival sort flag, the starred bus numbers, the search histories
 * and the recent bus and stop lists. Lists are kept newest first as JSON arrays.
 */
public class ConfHelper {
    private static final String PREF_NAME = "conf";
    private static final String ARRIVAL_SORT = "ARRIVAL_SORT";          // 도착시간순 정렬
    private static final String STAR_BUS_NO = "STAR_BUS_NO";            // 별표한 버스번호
    private static final String BUS_NO = "BUS_NO";                      // 버스번호 검색어
    private static final String BUS_STOP_NAME = "BUS_STOP_NAME";        // 정류소 검색어
    private static final String BUS_NO_BOOKMARK = "BUS_NO_BOOKMARK";    // 최근 조회 버스
    private static final String BUSSTOP_BOOKMARK = "BUSSTOP_BOOKMARK";  // 최근 조회 정류소

    private static SharedPreferences pref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isArrivalSort(Context context) {
        // Unset, the flag defaults to true, so arrivals are sorted by time until the user turns it
        // off.
        return pref(context).getBoolean(ARRIVAL_SORT, true);
    }

    public static void saveArrivalSort(Context context, boolean isArrivalSort) {
        pref(context).edit().putBoolean(ARRIVAL_SORT, isArrivalSort).apply();
    }

    public static ArrayList<String> getStarBusNoList(Context context) {
        return getStringList(context, STAR_BUS_NO);
    }

    public static void saveStarBusNoList(Context context, String busNo) {
        addString(context, STAR_BUS_NO, busNo);
    }

    public static void removeStarBusNoList(Context context, String busNo) {
        removeString(context, STAR_BUS_NO, busNo);
    }

    public static ArrayList<String> getBusNoList(Context context) {
        return getStringList(context, BUS_NO);
    }

    /**
     * Returns the history as saved, so the caller can show it without reading it again.
     */
    public static ArrayList<String> saveBusNoList(Context context, String busNo) {
        return addString(context, BUS_NO, busNo);
    }

    public static ArrayList<String> removeBusNoList(Context context, String busNo) {
        return removeString(context, BUS_NO, busNo);
    }

    public static ArrayList<String> getBusStopNameList(Context context) {
        return getStringList(context, BUS_STOP_NAME);
    }

    public static ArrayList<String> saveBusStopNameList(Context context, String busstopNm) {
        return addString(context, BUS_STOP_NAME, busstopNm);
    }

    public static ArrayList<String> removeBusStopNameList(Context context, String busstopNm) {
        return removeString(context, BUS_STOP_NAME, busstopNm);
    }

    public static ArrayList<BusNoVo> getBusNoBookmarkList(Context context) {
        ArrayList<BusNoVo> list = new ArrayList<>();
        JSONArray array = getArray(context, BUS_NO_BOOKMARK);
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            // optInt gives 0 for a missing id; the null fallback keeps an absent busType or region
            // null instead of empty text.
            BusNoVo vo = new BusNoVo(o.optInt("id"), o.optString("no"), o.optString("busType", null), o.optString("region", null));
            // Every row read from this list is marked as a saved one.
            vo.isBookmark = true;
            list.add(vo);
        }
        return list;
    }

    public static void saveBusNoBookmark(Context context, BusNoVo vo) {
        JSONObject o = new JSONObject();
        try {
            // JSONObject.put with a null value removes the key, so a null busType or region is
            // simply absent and reads back as null above.
            o.put("id", vo.id).put("no", vo.no).put("busType", vo.busType).put("region", vo.region);
        } catch (Exception e) {
            // On a JSONException nothing is saved and the stored list stays as it was.
            return;
        }
        putFirst(pref(context), BUS_NO_BOOKMARK, o);
    }

    public static ArrayList<BusNoVo> removeBusNoBookmark(Context context, BusNoVo vo) {
        // The int id is compared in its text form, matching how save reads ids: id 42 removes the
        // entry whose id reads "42".
        removeId(pref(context), BUS_NO_BOOKMARK, String.valueOf(vo.id));
        // apply() has already updated the in-memory preferences, so this re-read no longer
        // contains the removed row.
        return getBusNoBookmarkList(context);
    }

    public static ArrayList<BusstopVo> getBusstopBookmarkList(Context context) {
        ArrayList<BusstopVo> list = new ArrayList<>();
        JSONArray array = getArray(context, BUSSTOP_BOOKMARK);
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            // optDouble gives NaN for a missing lat or lon.
            list.add(new BusstopVo(o.optString("id"), o.optString("mId"), o.optString("name"), o.optString("region", null),
                    o.optDouble("lat"), o.optDouble("lon"), true));
        }
        return list;
    }

    public static void saveBusstopBookmark(Context context, BusstopVo vo) {
        JSONObject o = new JSONObject();
        try {
            // put throws JSONException for a NaN or infinite lat or lon, and then nothing is
            // saved.
            o.put("id", vo.id).put("mId", vo.mId).put("name", vo.name).put("region", vo.region).put("lat", vo.lat).put("lon", vo.lon);
        } catch (Exception e) {
            return;
        }
        putFirst(pref(context), BUSSTOP_BOOKMARK, o);
    }

    public static ArrayList<BusstopVo> removeBusstopBookmark(Context context, BusstopVo vo) {
        removeId(pref(context), BUSSTOP_BOOKMARK, vo.id);
        return getBusstopBookmarkList(context);
    }

    private static JSONArray getArray(Context context, String key) {
        return readArray(pref(context), key);
    }

    private static ArrayList<String> getStringList(Context context, String key) {
        ArrayList<String> list = new ArrayList<>();
        JSONArray array = getArray(context, key);
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /** Puts value first, once, and returns the list as saved. */
    private static ArrayList<String> addString(Context context, String key, String value) {
        ArrayList<String> list = getStringList(context, key);
        // Since every add removes the value before inserting it, there is at most one copy: saving
        // "720" onto ["5","720"] gives ["720","5"].
        list.remove(value);
        list.add(0, value);
        // The whole key is overwritten with the new array text.
        pref(context).edit().putString(key, new JSONArray(list).toString()).apply();
        return list;
    }

    private static ArrayList<String> removeString(Context context, String key, String value) {
        ArrayList<String> list = getStringList(context, key);
        // Removing a value that is not there leaves the list unchanged, though it is still written
        // back.
        list.remove(value);
        pref(context).edit().putString(key, new JSONArray(list).toString()).apply();
        return list;
    }

    /** The JSON array saved under key, or an empty one. */
    static JSONArray readArray(SharedPreferences pref, String key) {
        try {
            // A missing key reads as "[]", giving an empty array.
            return new JSONArray(pref.getString(key, "[]"));
        } catch (Exception e) {
            // Text that is not a JSON array also gives an empty array, so the next save overwrites
            // it.
            return new JSONArray();
        }
    }

    /** Saves obj first in the array under key, dropping an earlier entry with the same "id". */
    static void putFirst(SharedPreferences pref, String key, JSONObject obj) {
        // The id is read as text, so a numeric 7 and a string "7" count as the same entry.
        save(pref, key, obj, obj.optString("id"));
    }

    private static void removeId(SharedPreferences pref, String key, String id) {
        // With no first entry, save only filters, dropping every entry with this id.
        save(pref, key, null, id);
    }

    /** Saves the array under key without its entries of this id, after first where there is one. */
    private static void save(SharedPreferences pref, String key, JSONObject first, String id) {
        JSONArray array = readArray(pref, key);
        JSONArray output = new JSONArray();
        // first goes in ahead of the copied entries, so it becomes index 0, the newest.
        if (first != null) output.put(first);
        for (int i = 0; i < array.length(); i++) {
            JSONObject o = array.optJSONObject(i);
            // Non-object entries are dropped on each save, and any earlier entry with this id is
            // skipped, so first appears once: saving id 3 onto ids [1,3,5] gives [3,1,5].
            if (o != null && !o.optString("id").equals(id)) output.put(o);
        }
        // apply() writes to disk later but updates the in-memory copy at once, so a read right
        // after sees the change.
        pref.edit().putString(key, output.toString()).apply();
    }
}
