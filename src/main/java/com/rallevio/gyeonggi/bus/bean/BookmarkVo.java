/*
 * Holds one bookmark row in typed form, as built by the database reads: flag columns arrive as
 * strings and become booleans, while names, stop ids, the time strings and the coordinates are
 * copied as given.
 */
package com.rallevio.gyeonggi.bus.bean;

public class BookmarkVo {
    public int id;
    public String name;
    public String busstopNm;
    public String busstopNo;
    public String busstopId;
    public boolean isQuick;
    public String stime;
    public String etime;
    public boolean isSun;
    public boolean isMon;
    public boolean isTue;
    public boolean isWed;
    public boolean isThu;
    public boolean isFri;
    public boolean isSat;
    public boolean isUsage;
    public double lat;
    public double lon;

    /**
     * A flag becomes true only for exactly "Y"; "N", null, lowercase "y" or anything else gives
     * false, so a NULL column read from the database never throws here.
     */
    public BookmarkVo(int id, String name, String busstopNm,
                      String busstopNo, String isQuick,
                      String stime, String etime,
                      String isSun, String isMon, String isTue,
                      String isWed, String isThu, String isFri,
                      String isSat, String isUsage,
                      String busstopId, double lat, double lon)
    {
        this.id = id;
        this.name = name;
        this.busstopNm = busstopNm;
        this.busstopNo = busstopNo;
        this.isQuick = "Y".equals(isQuick);
        // Start and end times stay as text; the database compares them against the current time
        // formatted as HH:mm, so they are meant to hold that zero-padded form.
        this.stime = stime;
        this.etime = etime;
        this.isSun = "Y".equals(isSun);
        this.isMon = "Y".equals(isMon);
        this.isTue = "Y".equals(isTue);
        this.isWed = "Y".equals(isWed);
        this.isThu = "Y".equals(isThu);
        this.isFri = "Y".equals(isFri);
        this.isSat = "Y".equals(isSat);
        this.isUsage = "Y".equals(isUsage);
        this.busstopId = busstopId;
        this.lat = lat;
        this.lon = lon;


    }
}
