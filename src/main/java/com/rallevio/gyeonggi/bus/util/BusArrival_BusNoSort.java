/*
 * Sorts bus arrival rows for display. Bus-stop header rows come first, then starred rows, then
 * rows ordered by bus number. Numbers with fewer capital letters come first, then those with the
 * smaller integer part, then the shorter full string. Any exception is logged and the pair counts
 * as equal.
 */
package com.rallevio.gyeonggi.bus.util;

import android.util.Log;

import com.rallevio.gyeonggi.bus.bean.ArrivalVo;

import java.util.Comparator;

public class BusArrival_BusNoSort implements Comparator<ArrivalVo>  {
	
	public BusArrival_BusNoSort() {
		
	}
	
	@Override
	public int compare(ArrivalVo o1, ArrivalVo o2) {
		try {
			// Two BUSSTOP rows tie, so several headers keep no set order among themselves.
			if( o1.type == ArrivalVo.BUSSTOP ) return (o2.type == ArrivalVo.BUSSTOP) ? 0 : -1;
			if( o2.type == ArrivalVo.BUSSTOP ) return 1;
			
			if( o1!=null && o2!=null) {
				if(o1.isStar && !o2.isStar) return -1;
				if(!o1.isStar && o2.isStar) return 1;
			}
			
			if(o1==null || o1.no==null) return 1;
			if(o2==null || o2.no==null) return -1;
			
			String busX = o1.no;
			String busY = o2.no;
			
			// 영문자(A-Z)가 적게 들어간 버스번호를 앞에 둔다
			String busXEngNo = busX.replaceAll("번","").replaceAll("[^A-Z]","");
			String busYEngNo = busY.replaceAll("번","").replaceAll("[^A-Z]","");
			// "M5107번" has one capital letter and "720-1" has none, so "720-1" sorts first
			// whatever the digits are.
			if(busXEngNo.length()>busYEngNo.length()) return 1;
			else if(busXEngNo.length()<busYEngNo.length()) return -1;
			
			// Keeps only the digits and '-', so "M5107번" becomes "5107".
			busX = busX.replaceAll("번","").replaceAll("[^0-9-]","");
			busY = busY.replaceAll("번","").replaceAll("[^0-9-]","");
			
			// 12-1 형태의 번호는 '-' 앞의 번호만 비교한다
			if(busX.indexOf("-")>0)  busX = busX.substring(0,busX.indexOf("-"));
            if(busY.indexOf("-")>0)  busY = busY.substring(0,busY.indexOf("-"));
			
			// A number with no digits leaves an empty string, which parses as 0 and sorts before
			// numbered rows with the same letter count.
			int x=0;
			try {
               x=Integer.parseInt(busX);
            } catch(Exception e) {
               // 숫자가 아니면 0으로 처리
            }
			
			int y=0;
            try {
               y=Integer.parseInt(busY);
            } catch(Exception e) {
               // 숫자가 아니면 0으로 처리
            }
			
			// "12-1" and "12" both give 12, so the 2-character "12" comes before the 4-character
			// "12-1".
			if( x==y ) {
				if(o1.no.length()>o2.no.length()) return 1;
				else if(o1.no.length()<o2.no.length()) return -1;
				else return 0;
			}
			if( x>y ) return 1;
			if( x<y ) return -1;
			
		} catch(Exception e) {
			Log.d("", e.getMessage());
		}		
		return 0;		
	}

}
