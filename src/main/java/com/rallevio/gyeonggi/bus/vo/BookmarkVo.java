/*
 * Represents a saved bookmark of either a route (type TP_BUS) or a stop (type TP_BUSSTOP). Each
 * factory fills only the fields of its kind and leaves the rest null. toJObject and
 * getInstanceForJSON use the same key names, so a bookmark written by one reads back through the
 * other with the same field values.
 */
package com.rallevio.gyeonggi.bus.vo;

import org.json.JSONObject;

public class BookmarkVo {
    /**
     * These strings are written verbatim into the JSON "type" field by toJObject. If they change,
     * bookmarks saved earlier still carry the old value.
     */
    public static String TP_BUSSTOP = "BUSSTOP";    //버스정류장
    public static String TP_BUS = "BUS";            //노선

    public String type;
    public String id;
    public String name;
    public String busNo;
    public String busRoute;
    public String busstopName;
    public String busstopNo;
    public String busstopLng;
    public String busstopLat;

    /**
     * Leaves every stop field null, and so toJObject writes no stop keys for a route bookmark.
     */
    public static BookmarkVo getInstanceForBus(String name, String id
            , String busNo, String busRoute){
        BookmarkVo vo = new BookmarkVo();
        vo.type = BookmarkVo.TP_BUS;

        vo.name = name;
        vo.id = id;
        vo.busNo = busNo;
        vo.busRoute = busRoute;
        return vo;
    }

    // the last parameter is not used
    public static BookmarkVo getInstanceForBusstop(String name, String id
            , String busstopName, String busstopNo, String busstopLng, String busstopLat, String extra
    ){
        BookmarkVo vo = new BookmarkVo();
        vo.type = BookmarkVo.TP_BUSSTOP;

        vo.name = name;
        vo.id = id;
        vo.busstopName = busstopName;
        vo.busstopNo = busstopNo;
        vo.busstopLng = busstopLng;
        vo.busstopLat = busstopLat;
        return vo;
    }

    /**
     * Sets only the fields whose key is present, and a missing key leaves that field null. If any
     * getString throws, or jObject is null, the catch returns null instead of a partly filled
     * object, so callers must null-check the result.
     */
    public static BookmarkVo getInstanceForJSON(JSONObject jObject){
        BookmarkVo output = new BookmarkVo();
        try {
            if(jObject.has("name"))
                output.name = jObject.getString("name");
            if(jObject.has("type"))
                output.type = jObject.getString("type");
            if(jObject.has("id")){
                output.id = jObject.getString("id");
            }
            if(jObject.has("busNo")){
                output.busNo = jObject.getString("busNo");
            }
            if(jObject.has("busRoute")){
                output.busRoute = jObject.getString("busRoute");
            }
            if(jObject.has("busstopName"))
                output.busstopName = jObject.getString("busstopName");
            if(jObject.has("busstopNo"))
                output.busstopNo = jObject.getString("busstopNo");
            if(jObject.has("busstopLng"))
                output.busstopLng = jObject.getString("busstopLng");
            if(jObject.has("busstopLat"))
                output.busstopLat = jObject.getString("busstopLat");
            return output;
        } catch(Exception e){
            return null;
        }
    }

    /**
     * With org.json, putting a null value removes the key, so fields left null produce no key at
     * all; getInstanceForJSON then reads them back as null. If any put fails, the method returns
     * null.
     */
    public JSONObject toJObject(){
        JSONObject output = new JSONObject();
        try {
            output.put("name", name);
            output.put("type", type);
            output.put("id", id);
            output.put("busNo", busNo);
            output.put("busRoute", busRoute);
            output.put("busstopName", busstopName);
            output.put("busstopNo", busstopNo);
            output.put("busstopLng", busstopLng);
            output.put("busstopLat", busstopLat);
            return output;
        } catch(Exception e){
            return null;
        }
    }
}
