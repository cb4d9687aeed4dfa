/*
 * Response holder listing districts, each with int id, area_id, sort_id and status fields plus a
 * name and a time string.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_ShopCircle {
	public boolean status;
	public List<ShopCircle> data;


	public class ShopCircle{
		public int id;
		public int area_id;
		public int sort_id;
		public String district_name;
		public int status;
		public String add_time;
	}
}
