package com.rallevio.gyeonggi.bus.util;

import com.rallevio.gyeonggi.bus.bean.BusNoVo;

import java.util.Comparator;

/**
 * Orders bus numbers by the integer before any '-' or '(', then by the shorter full string.
 * Numbers with letters go after those, in text order.
 */
public class BusNoSort implements Comparator<BusNoVo>  {
	
	public BusNoSort() {
		
	}
	
	@Override
	public int compare(BusNoVo oarg0, BusNoVo oarg1) {
		try {
			if(oarg0==null || oarg0.no==null) return 1;
			if(oarg1==null || oarg1.no==null) return -1;
			
			String l = oarg0.no;
			String r = oarg1.no;
			
			if(l.indexOf("-")>0)  l = l.substring(0,l.indexOf("-"));
            if(l.indexOf("(")>0)  l = l.substring(0,l.indexOf("("));
            if(r.indexOf("-")>0)  r = r.substring(0,r.indexOf("-"));
            if(r.indexOf("(")>0)  r = r.substring(0,r.indexOf("("));
			
			// Leftover non-digits, as in "M5107", put the number after the plain ones and among
			// themselves in text order, so every pair has one order.
			boolean lNum = l.matches("\\d{1,9}"), rNum = r.matches("\\d{1,9}");
			if(!lNum || !rNum) return (lNum == rNum) ? oarg0.no.compareTo(oarg1.no) : (lNum ? -1 : 1);
			int x = Integer.parseInt(l);
			int y = Integer.parseInt(r);
			
			if( x==y ) {
				if(oarg0.no.length()>oarg1.no.length()) return 1;
				else if(oarg0.no.length()<oarg1.no.length()) return -1;
				else return 0;
			}
			if( x>y ) return 1;
			if( x<y ) return -1;
			
		} catch(Exception e) {
			
		}		
		return 0;		
	}

}
