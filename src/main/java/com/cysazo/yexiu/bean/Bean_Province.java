/*
 * Response holder listing named regions, each with an int regionid.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_Province {
	public boolean status;
	public List<ProvinceData> data;
	
	public class ProvinceData{
		public String name;
		public int regionid;
	}
}
