/*
 * Holds a status flag and one CardDetial record made of profile text fields plus an int
 * is_display.
 */
package com.cysazo.yexiu.bean;

public class Bean_CardDetial {
	public boolean status;
	public CardDetial data;

	public class CardDetial {
		public String constellation;
		public String img_url;
		public String user_name;
		public String distance;
		public String id;
		public String nick_name;
		public String sex;
		public String avatar;
		public String add_time;
		public String user_id;
		public String pointcount;
		public String say;
		
		public int is_display;

	}
}
