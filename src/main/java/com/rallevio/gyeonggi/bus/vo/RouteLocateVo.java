package com.rallevio.gyeonggi.bus.vo;

public class RouteLocateVo {
    public static final int TOP = 0;            //버스 표시 위치 상단
    public static final int CENTER = 1;         //중앙
    public static final int BOTTOM = 2;         //하단

    public String busNumber;                    //버스 번호
    public String desityInfo;                   //임시 정보 - 버스 혼잡도(만명)
    public int vAlign;                          //정렬 정보

    /**
     * posIdx "1" gives CENTER. Any other value, including null, gives BOTTOM, so this constructor
     * never sets TOP.
     */
    public RouteLocateVo(String busNumber, String desityInfo, String posIdx) {
        this.busNumber = busNumber;
        this.desityInfo = desityInfo;
        if("1".equals(posIdx))
            vAlign = CENTER;
        else
            vAlign = BOTTOM;
    }
}
