/*
 * Response holder listing nearby people, where every field except the is_vip flag is a String.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_Nearby {
	public boolean status;
	public List<NearbyPersons> data;
	
	public class NearbyPersons{
		public String id;
		public String popcount;
		public String nick_name;
		public String user_name;
		public boolean is_vip;
		public String age;
		public String sex;
		public String constellation;
		public String avatar;
		public String signature;
		/**
		 * Distance, latitude and longitude stay strings, so any numeric use, such as sorting by
		 * distance, needs parsing first.
		 */
		public String distance;
		public String latitude;
		public String longitude;
	}
}
