/*
 * Response holder listing people found by a search, with per-person fields that match
 * Bean_Nearby.NearbyPersons, though the two are separate types.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_SearchPerson {
	public boolean status;
	public List<SearchPerson> data;
	
	public class SearchPerson{
		public String id;
		public String popcount;
		public String user_name;
		public String nick_name;
		public String sex;
		public boolean is_vip;
		public String age;
		public String constellation;
		public String avatar;
		/**
		 * Distance and coordinates are strings here, as in Bean_Nearby.
		 */
		public String distance;
		public String latitude;
		public String longitude;
		public String signature;
	}
}
