/*
 * Describes one stop along a route: its location, line color and direction flag, plus the bus at
 * that stop. The bus is given either as a bare number (busNum) or as a RouteLocateVo. Each
 * constructor sets only one of busNum and routeLocateVo and leaves the other null, so code reading
 * the bus must handle both shapes.
 */
package com.rallevio.gyeonggi.bus.vo;

public class RouteVo {
    public String busstopId;                //정류장 아이디
    public String busstopName;              //정류장 이름
    public String busstopNo;                //정류장 번호
    public String region;                   //관할 지역
    public String lng;                      //경도
    public String lat;                      //위도
    public int color;                       //선 색상 정보

    public String busNum;                   //버스 번호
    public RouteLocateVo routeLocateVo;     //버스 관련 정보
    public boolean isGoUp;

    /**
     * Leaves routeLocateVo null. toString therefore prints the bus number as "null" even when
     * busNum is set.
     */
    public RouteVo(String busstopId, String busstopName, String busstopNo
            ,String region, String lng, String lat, String busNum, boolean isGoUp, int color) {
        this.busstopId = busstopId;
        this.busstopName = busstopName;
        this.busstopNo = busstopNo;
        this.region = region;
        this.lng = lng;
        this.lat = lat;
        this.busNum = busNum;
        this.color = color;
        this.isGoUp = isGoUp;
    }

    /**
     * Leaves busNum null. The bus number is then only available as routeLocateVo.busNumber, and
     * only if routeLocateVo itself is not null.
     */
    public RouteVo(String busstopId, String busstopName, String busstopNo
                    ,String region, String lng, String lat, RouteLocateVo routeLocateVo, boolean isGoUp, int color) {
        this.busstopId = busstopId;
        this.busstopName = busstopName;
        this.busstopNo = busstopNo;
        this.region = region;
        this.lng = lng;
        this.lat = lat;
        this.routeLocateVo = routeLocateVo;
        this.color = color;
        this.isGoUp = isGoUp;
    }

    /**
     * Reads the bus number only from routeLocateVo, with a null guard. busNum and isGoUp are not
     * printed.
     */
    @Override
    public String toString() {
        return "busstopId : " + busstopId
                + "\nbusstopName : " + busstopName
                + "\nbusstopNo : " + busstopNo
                + "\nregion : " + region
                + "\nlng : " + lng
                + "\nlat : " + lat
                + "\nbusNumber : " + (routeLocateVo != null ? routeLocateVo.busNumber : "null")
                + "\ncolor : " + color;
    }
}
