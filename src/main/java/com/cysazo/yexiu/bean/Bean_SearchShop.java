/*
 * Response holder listing shops, each with an int id and string fields for category, name,
 * popularity, details, district, image, distance and coordinates.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_SearchShop {
	public boolean status;
	public List<ShopInfo> data;
	
	/**
	 * ShopInfo is a static nested class, so entries can be built without an enclosing instance.
	 */
	public static class ShopInfo{
		public int id;
		public String categoryname;
		public String store_name;
		public String popularity;
		public String store_detail;
		public String district;
		public String privilege_detail;
		public String img_url;
		public String distance;
		public String latitude;
		public String longitude;
	}
}
