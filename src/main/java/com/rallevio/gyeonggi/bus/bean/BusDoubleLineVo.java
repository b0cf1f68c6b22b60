/*
 * Pairs two BusLineVo objects in public fields.
 */
package com.rallevio.gyeonggi.bus.bean;

public class BusDoubleLineVo {
    public BusLineVo busLineVo1;
    public BusLineVo busLineVo2;
}
