/*
 * Keeps the recently opened buses and stops in the private preferences file "recent", each as a
 * JSON array under its own key. Writes reuse ConfHelper.putFirst, so an entry with a repeated id
 * replaces the older one and moves to index 0; reads reuse readArray and turn each object back
 * into a value through getInstanceForJSON.
 */
package com.rallevio.gyeonggi.bus.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.rallevio.gyeonggi.bus.vo.BusVo;
import com.rallevio.gyeonggi.bus.vo.BusstopVo;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * The buses and stops opened from the search tabs, newest first. Opening one again moves it to the
 * top.
 */
public class RecentResultHelper {
    private static final String PREF_NAME = "recent";
    private static final String BUS = "BUS";
    private static final String BUSSTOP = "BUSSTOP";

    private static SharedPreferences pref(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static ArrayList<BusVo> getBusList(Context context) {
        ArrayList<BusVo> list = new ArrayList<>();
        JSONArray array = ConfHelper.readArray(pref(context), BUS);
        for (int i = 0; i < array.length(); i++) {
            BusVo vo = BusVo.getInstanceForJSON(array.optJSONObject(i));
            // A null from getInstanceForJSON is skipped, so the list can be shorter than the
            // stored array.
            if (vo != null) list.add(vo);
        }
        return list;
    }

    public static void addBus(Context context, BusVo vo) {
        // Which entry this replaces depends on the "id" that toJObject writes.
        ConfHelper.putFirst(pref(context), BUS, vo.toJObject());
    }

    public static ArrayList<BusstopVo> getBusstopList(Context context) {
        ArrayList<BusstopVo> list = new ArrayList<>();
        JSONArray array = ConfHelper.readArray(pref(context), BUSSTOP);
        for (int i = 0; i < array.length(); i++) {
            BusstopVo vo = BusstopVo.getInstanceForJSON(array.optJSONObject(i));
            if (vo != null) list.add(vo);
        }
        return list;
    }

    public static void addBusstop(Context context, BusstopVo vo) {
        ConfHelper.putFirst(pref(context), BUSSTOP, vo.toJObject());
    }
}
