/*
 * Holds a status flag and a list of MessageData entries. Each entry has post_user and accept_user
 * fields, an int type and status, and a MessageInfo with the details of the attached item.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_GoodsMessage {
	public boolean status;
	public List<MessageData> data;

	public static class MessageData {

		public String id;
		public int post_user_id;
		public String post_user_name;
		public int type;
		public String content;
		public MessageInfo info;
		public int status;
		public String post_time;
		public String user_id;
		public String circle_id;
		public String accept_user_name;
		public String avatar;
		public String nick_name;
	}

	/**
	 * Static nested, so it can be built on its own; latitude and longitude are doubles that read
	 * 0.0 when never set.
	 */
	public static class MessageInfo {
		public int price;
		public int count;
		public int quantity;
		public String avatar;
		public String product_id;
		public String img_url;
		public String id;
		public String title;
		public String address;
		public int user_count;
		public String detial_img;
		public String user_id;
		public double latitude;
		public double longitude;
	}

}
