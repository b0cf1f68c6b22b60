/*
 * Holds a stop's string ids, name, region, coordinates and a bookmark flag.
 */
package com.rallevio.gyeonggi.bus.bean;

public class BusstopVo {
    public double lat;
    public double lon;
    public boolean isBookmark;

    public String id;
    public String mId;
    public String name;
    public String region;
    /**
     * This form takes lon before lat and leaves isBookmark false.
     */
    public BusstopVo(String id, String mId, String name, String region, double lon, double lat)
    {
        this.id = id;
        this.mId = mId;
        this.name = name;
        this.region = region;
        this.lat = lat;
        this.lon = lon;
    }

    /**
     * This form takes lat before lon and passes them swapped into the other constructor, so each
     * value still lands in its matching field.
     */
    public BusstopVo(String id, String mId, String name, String region, double lat, double lon, boolean isBookmark)
    {
        this(id, mId, name, region, lon, lat);
        this.isBookmark = isBookmark;
    }
}
