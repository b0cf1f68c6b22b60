package com.rallevio.gyeonggi.bus.util;

import com.rallevio.gyeonggi.bus.bean.ArrivalVo;

import java.util.Comparator;

/**
 * Orders arrivals: bus stop rows first, then starred ones, then by ascending first arrival time,
 * with blank times last.
 */
public class BusArrival_TimeSort implements Comparator<ArrivalVo>  {
	
	public BusArrival_TimeSort() {
	}
	
	@Override
	public int compare(ArrivalVo oarg0, ArrivalVo oarg1) {
		try {
			if( oarg0.type == ArrivalVo.BUSSTOP ) return (oarg1.type == ArrivalVo.BUSSTOP) ? 0 : -1;
			if( oarg1.type == ArrivalVo.BUSSTOP ) return 1;
			
			if( oarg0!=null && oarg1!=null) {
				if(oarg0.isStar && !oarg1.isStar) return -1;
				if(!oarg0.isStar && oarg1.isStar) return 1;
			}
			
			
			if(oarg0==null || oarg0.arrivalTime1==null || "".equals(oarg0.arrivalTime1)) return 1;
			if(oarg1==null || oarg1.arrivalTime1==null || "".equals(oarg1.arrivalTime1)) return -1;
			
			// A non-numeric time throws here, and the pair compares as equal.
			int x = Integer.parseInt(oarg0.arrivalTime1);
			int y = Integer.parseInt(oarg1.arrivalTime1);
			
			if( x==y ) return 0;
			if( x>y ) return 1;
			if( x<y ) return -1;
			
		} catch(Exception e) {
			
		}		
		return 0;		
	}

}
