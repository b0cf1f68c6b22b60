/*
 * Sorts bus stops so that names starting with the given text come before the others. Each group is
 * then in String order, and null entries or names go last.
 */
package com.rallevio.gyeonggi.bus.util;

import com.rallevio.gyeonggi.bus.bean.BusstopVo;

import java.util.Comparator;

public class BusstopSort implements Comparator<BusstopVo>  {
	
	/**
	 * An empty prefix matches every name, so the order becomes plain name order.
	 */
	String busstopNm = "";
	
	public BusstopSort(String busstopNm) {
		this.busstopNm = busstopNm;
	}
	
	@Override
	public int compare(BusstopVo o1, BusstopVo o2) {
		try {
			if(o1==null || o1.name==null) return 1;
			if(o2==null || o2.name==null) return -1;
			
			if( o1.name.startsWith(busstopNm) && !o2.name.startsWith(busstopNm) ) return -1;
			if( !o1.name.startsWith(busstopNm) && o2.name.startsWith(busstopNm) ) return 1;
			
			return o1.name.compareTo(o2.name);
			
		} catch(Exception e) {
			
		}		
		return 0;		
	}

}
