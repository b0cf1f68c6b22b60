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
	public int compare(BusNoVo o1, BusNoVo o2) {
		try {
			if(o1==null || o1.no==null) return 1;
			if(o2==null || o2.no==null) return -1;
			
			String l = o1.no;
			String r = o2.no;
			
			if(l.indexOf("-")>0)  l = l.substring(0,l.indexOf("-"));
            if(l.indexOf("(")>0)  l = l.substring(0,l.indexOf("("));
            if(r.indexOf("-")>0)  r = r.substring(0,r.indexOf("-"));
            if(r.indexOf("(")>0)  r = r.substring(0,r.indexOf("("));
			
			// Leftover non-digits, as in "M5107", put the number after the plain ones and among
			// themselves in text order, so every pair has one order.
			boolean lNum = l.matches("\\d{1,9}"), rNum = r.matches("\\d{1,9}");
			if(!lNum || !rNum) return (lNum == rNum) ? o1.no.compareTo(o2.no) : (lNum ? -1 : 1);
			int x = Integer.parseInt(l);
			int y = Integer.parseInt(r);
			
			if( x==y ) {
				if(o1.no.length()>o2.no.length()) return 1;
				else if(o1.no.length()<o2.no.length()) return -1;
				else return 0;
			}
			if( x>y ) return 1;
			if( x<y ) return -1;
			
		} catch(Exception e) {
			
		}		
		return 0;		
	}

}
