/*
 * Holds coordinates, two int ids, a name and a region; the empty constructor leaves every field at
 * its default.
 */
package com.rallevio.gyeonggi.bus.bean;

public class BusLineVo {
    public double lat;
    public double lon;
    public int id;
    public int mId;
    public String name;
    public String region;

    public BusLineVo() {
    }

    /**
     * Takes lon before lat, the reverse of the field order.
     */
    public BusLineVo(int id, int mId,  String name, String region, double lon, double lat)
    {
        this.id = id;
        this.mId = mId;
        this.name = name;
        this.region = region;
        this.lat = lat;
        this.lon = lon;
    }
}
