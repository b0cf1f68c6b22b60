/*
 * Holds arrival details for one bus line at a stop, kept as plain strings: the next two buses'
 * arrival times, stops remaining and crowding. The short constructor fills only the first bus's
 * time and stop count. The long constructor fills every field. toString prints all fields either
 * way, so fields left unset appear as the text null.
 */
package com.rallevio.gyeonggi.bus.vo;

public class ArrivalVo{
    public String busNo;
    public String busId;
    public String dir;
    public String arrivalTime1;        //첫 번째 버스 도착시분
    public String arrivalBusstop1;     //첫 번째 버스 남은 정류장
    public String arrivalDensity1;     //첫 번째 버스 혼잡도(만명)
    public String arrivalTime2;        //두 번째 버스 도착시분
    public String arrivalBusstop2;     //두 번째 버스 남은 정류장
    public String arrivalDensity2;     //두 번째 버스 혼잡도(만명)

    /**
     * Takes busId before busNo, the reverse of the field order, so callers must not swap them.
     * arrivalDensity1 and all second-bus fields stay null.
     */
    public ArrivalVo(String busId, String busNo, String dir, String arrivalTime1, String arrivalBusstop1) {
        this.busId = busId;
        this.busNo = busNo;
        this.dir = dir;
        this.arrivalTime1 = arrivalTime1;
        this.arrivalBusstop1 = arrivalBusstop1;
    }

    public ArrivalVo(String busId, String busNo, String dir, String arrivalTime1, String arrivalBusstop1,
                     String arrivalDensity1, String arrivalTime2, String arrivalBusstop2,
                     String arrivalDensity2) {
        this.busId = busId;
        this.busNo = busNo;
        this.dir = dir;
        this.arrivalTime1 = arrivalTime1;
        this.arrivalBusstop1 = arrivalBusstop1;
        this.arrivalDensity1 = arrivalDensity1;
        this.arrivalTime2 = arrivalTime2;
        this.arrivalBusstop2 = arrivalBusstop2;
        this.arrivalDensity2 = arrivalDensity2;
    }

    /**
     * Builds a multi-line dump with one "name : value" line per field, in declaration order apart
     * from busId coming first.
     */
    @Override
    public String toString() {
        return "busId : " + busId
                + "\nbusNo : " + busNo
                + "\ndir : " + dir
                + "\narrivalTime1 : " + arrivalTime1
                + "\narrivalBusstop1 : " + arrivalBusstop1
                + "\narrivalDensity1 : " + arrivalDensity1
                + "\narrivalTime2 : " + arrivalTime2
                + "\narrivalBusstop2 : " + arrivalBusstop2
                + "\narrivalDensity2 : " + arrivalDensity2;
    }
}
