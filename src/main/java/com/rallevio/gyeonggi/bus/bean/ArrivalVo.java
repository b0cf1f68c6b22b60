/*
 * Holds two parallel sets of arrival time, location number and seat count strings, plus two int
 * fields, a direction string and a star flag; the constructor only copies its arguments into
 * public fields.
 */
package com.rallevio.gyeonggi.bus.bean;

public class ArrivalVo {
    public static int BUSSTOP = 1;
    public static int BUS = 0;

    public int busId;
    public int type;
    public boolean isStar;
    public String dirLocation;
    public String no;
    public String locationNo1;
    public String arrivalTime1;
    public String seatCnt1;
    public String locationNo2;
    public String arrivalTime2;
    public String seatCnt2;
    /**
     * Arguments give each arrival time before its location number, unlike the field order, and
     * isStar is not set here, so it starts false.
     */
    public ArrivalVo(int type, int busId, String no,
                     String arrivalTime1, String locationNo1, String seatCnt1,
                     String arrivalTime2, String locationNo2,String seatCnt2, String dirLocation)
    {
        this.type = type;
        this.busId = busId;
        this.no= no;
        this.arrivalTime1 = arrivalTime1;
        this.locationNo1=locationNo1;
        this.arrivalTime2 = arrivalTime2;
        this.locationNo2=locationNo2;
        this.dirLocation=dirLocation;
        this.seatCnt1=seatCnt1;
        this.seatCnt2=seatCnt2;
    }
}
