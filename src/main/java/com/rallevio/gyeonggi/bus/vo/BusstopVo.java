/*
 * Carries one stop's id, name, region, number, longitude and latitude, all as strings. It
 * round-trips them through a JSONObject keyed by the field names, with getInstanceForJSON reading
 * exactly the keys that toJObject writes.
 */
package com.rallevio.gyeonggi.bus.vo;

import org.json.JSONObject;

public class BusstopVo {
    public String id;
    public String name;
    public String region;
    public String no;
    public String lng;
    public String lat;

    public BusstopVo(){

    }

    /**
     * Longitude is passed before latitude. Both are strings, so a swap would not be caught at
     * compile time.
     */
    public BusstopVo(String id, String name, String region, String no, String lng
            , String lat){
        this.id = id;
        this.name = name;
        this.region = region;
        this.no = no;
        this.lng = lng;
        this.lat = lat;
    }

    /**
     * Reads only the keys that are present and leaves the other fields null. A null jObject or a
     * failing getString is caught and returns null.
     */
    public static BusstopVo getInstanceForJSON(JSONObject jObject){
        BusstopVo output = new BusstopVo();
        try {
            if(jObject.has("id"))
                output.id = jObject.getString("id");
            if(jObject.has("name"))
                output.name = jObject.getString("name");
            if(jObject.has("region"))
                output.region = jObject.getString("region");
            if(jObject.has("no"))
                output.no = jObject.getString("no");
            if(jObject.has("lng"))
                output.lng = jObject.getString("lng");
            if(jObject.has("lat"))
                output.lat = jObject.getString("lat");
            return output;
        } catch(Exception e){
            return null;
        }
    }

    /**
     * Null fields yield no key, because org.json removes a key whose value is null. A failing put
     * makes the whole result null.
     */
    public JSONObject toJObject(){
        JSONObject output = new JSONObject();
        try {
            output.put("id", id);
            output.put("name", name);
            output.put("region", region);
            output.put("no", no);
            output.put("lng", lng);
            output.put("lat", lat);
            return output;
        } catch(Exception e){
            return null;
        }
    }
}
