/*
 * Carries one bus route's id, number, type code, type label and route text, and converts it to and
 * from a JSONObject that uses the field names as keys. getInstanceForJSON and toJObject mirror
 * each other, so a stored object reads back with the same values.
 */
package com.rallevio.gyeonggi.bus.vo;

import org.json.JSONObject;

public class BusVo {
    public String id;
    public String no;
    public String busTypeCd;
    public String busType;
    public String route;

    /**
     * Used by getInstanceForJSON, which then fills fields one key at a time.
     */
    public BusVo(){

    }

    public BusVo(String id, String no, String busTypeCd, String busType, String route){
        this.id = id;
        this.no = no;
        this.busTypeCd = busTypeCd;
        this.busType = busType;
        this.route = route;
    }

    /**
     * Keys missing from jObject leave their field null. Any exception, including one from a null
     * jObject, yields null rather than a partial object.
     */
    public static BusVo getInstanceForJSON(JSONObject jObject){
        BusVo output = new BusVo();
        try {
            if(jObject.has("id"))
                output.id = jObject.getString("id");
            if(jObject.has("no"))
                output.no = jObject.getString("no");
            if(jObject.has("busTypeCd"))
                output.busTypeCd = jObject.getString("busTypeCd");
            if(jObject.has("busType"))
                output.busType = jObject.getString("busType");
            if(jObject.has("route"))
                output.route = jObject.getString("route");
            return output;
        } catch(Exception e){
            return null;
        }
    }

    /**
     * Null fields are not written as keys, and read back as null. A failing put returns null.
     */
    public JSONObject toJObject(){
        JSONObject output = new JSONObject();
        try {
            output.put("id", id);
            output.put("no", no);
            output.put("busTypeCd", busTypeCd);
            output.put("busType", busType);
            output.put("route", route);
            return output;
        } catch(Exception e){
            return null;
        }
    }
}
