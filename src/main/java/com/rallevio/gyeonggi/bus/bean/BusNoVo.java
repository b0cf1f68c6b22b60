package com.rallevio.gyeonggi.bus.bean;

/**
 * One route in the bus search. isBookmark marks a row of the recent list kept by ConfHelper.
 */
public class BusNoVo {
    public int id;
    public String no;
    public String busType;
    public String region;
    public boolean isBookmark;

    public BusNoVo(int id, String no, String busType, String region) {
        this.id = id;
        this.no = no;
        this.busType = busType;
        this.region = region;
    }
}
