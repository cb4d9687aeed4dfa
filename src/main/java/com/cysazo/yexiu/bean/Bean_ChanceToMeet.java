/*
 * Holds a status flag and a list of ChanceToMeets records, each with string counts and distance, a
 * boolean is_vip and a string age.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_ChanceToMeet {
	public boolean status;
	public List<ChanceToMeets> data;

	public class ChanceToMeets {
		public String id;
		public String user_name;
		public String avatar;
		public String sex;
		public String constellation;
		public String distance;
		public String add_time;
		public String attentioncount;
		public String popcount;
		public String pointcount;
		public String nick_name;
		public String say;
		public String user_id;
		/**
		 * is_display is a String here, unlike the int field of the same name in Bean_CardDetial.
		 */
		public String is_display;

		public boolean is_vip;
		public String age;
		public String img_url;
	}
}
