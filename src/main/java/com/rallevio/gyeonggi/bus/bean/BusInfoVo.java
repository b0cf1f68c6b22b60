/*
 * Plain record of string fields for a start stop and an end stop, each with two time strings.
 */
package com.rallevio.gyeonggi.bus.bean;

public class BusInfoVo {
    public String region;
    public String no;
    public String sBusstop;
    public String sBusstopSTime;
    public String sBusstopETime;
    public String eBusstop;
    public String eBusstopSTime;
    public String eBusstopETime;
}
