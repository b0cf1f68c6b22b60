package com.rallevio.gyeonggi.bus.util;

import com.rallevio.gyeonggi.bus.bean.BusstopVo;

import java.util.Comparator;

/**
 * Names starting with the given text come first; the rest, and ties, follow plain string order.
 */
public class BusstopSort implements Comparator<BusstopVo>  {
	
	String busstopNm = "";
	
	public BusstopSort(String busstopNm) {
		this.busstopNm = busstopNm;
	}
	
	@Override
	public int compare(BusstopVo oarg0, BusstopVo oarg1) {
		try {
			// A null name sorts last.
			if(oarg0==null || oarg0.name==null) return 1;
			if(oarg1==null || oarg1.name==null) return -1;
			
			if( oarg0.name.startsWith(busstopNm) && !oarg1.name.startsWith(busstopNm) ) return -1;
			if( !oarg0.name.startsWith(busstopNm) && oarg1.name.startsWith(busstopNm) ) return 1;
			
			return oarg0.name.compareTo(oarg1.name);
			
		} catch(Exception e) {
			
		}		
		return 0;		
	}

}
