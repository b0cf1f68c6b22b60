/*
 * Sorts arrival rows by soonest arrival. Bus-stop rows come first and starred rows next. The rest
 * go in ascending integer order of arrivalTime1, and rows with no time go last. A time that is not
 * an integer throws, which is caught, and the pair counts as equal.
 */
package com.rallevio.gyeonggi.bus.util;

import com.rallevio.gyeonggi.bus.bean.ArrivalVo;

import java.util.Comparator;

public class BusArrival_TimeSort implements Comparator<ArrivalVo>  {
	
	public BusArrival_TimeSort() {
	}
	
	@Override
	public int compare(ArrivalVo o1, ArrivalVo o2) {
		try {
			if( o1.type == ArrivalVo.BUSSTOP ) return (o2.type == ArrivalVo.BUSSTOP) ? 0 : -1;
			if( o2.type == ArrivalVo.BUSSTOP ) return 1;
			
			if( o1!=null && o2!=null) {
				if(o1.isStar && !o2.isStar) return -1;
				if(!o1.isStar && o2.isStar) return 1;
			}
			
			
			if(o1==null || o1.arrivalTime1==null || "".equals(o1.arrivalTime1)) return 1;
			if(o2==null || o2.arrivalTime1==null || "".equals(o2.arrivalTime1)) return -1;
			
			int x = Integer.parseInt(o1.arrivalTime1);
			int y = Integer.parseInt(o2.arrivalTime1);
			
			if( x==y ) return 0;
			if( x>y ) return 1;
			if( x<y ) return -1;
			
		} catch(Exception e) {
			
		}		
		return 0;		
	}

}
