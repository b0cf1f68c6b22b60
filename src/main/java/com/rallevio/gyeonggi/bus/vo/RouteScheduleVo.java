/*
 * Is either a section header (TP_TITLE, only title set) or a timetable row (TP_TIME, with
 * peekAlloc, upTime and downTime set). Readers should check type before using the other fields,
 * since the fields of the other kind stay null.
 */
package com.rallevio.gyeonggi.bus.vo;

public class RouteScheduleVo {
    public static final int TP_TITLE = 1;
    public static final int TP_TIME = 2;
    public int type;
    public String title;
    public String peekAlloc;
    public String upTime;
    public String downTime;

    public RouteScheduleVo(String title){
        this.type = TP_TITLE;
        this.title = title;
    }

    public RouteScheduleVo(String peekAlloc, String upTime, String downTime){
        this.type = TP_TIME;
        this.peekAlloc = peekAlloc;
        this.upTime = upTime;
        this.downTime = downTime;
    }
}
