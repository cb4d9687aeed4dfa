/*
 * Response holder listing cities, each with an id, a cid and a name, all kept as strings.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_SelectCity {
	public boolean status;
	public List<CityList> data;
	
	public class CityList{
		public String id;
		public String cid;
		public String name;
	}
}
