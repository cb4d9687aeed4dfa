/*
 * Response holder listing regions, each with an int regionid and a name.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_SelectRegion {
	public boolean status;
	public List<Bean_Region> data;
	
	public class Bean_Region{
		public int regionid;
		public String name;
	}
}
