/*
 * Response holder for one shop's detail, whose Data block carries the shop's fields, its comments,
 * visitor and follower lists of Came, and album images of Original. The outer class and its three
 * inner classes all implement Serializable.
 */
package com.cysazo.yexiu.bean;

import java.io.Serializable;
import java.util.List;

public class Bean_SellerDetail implements Serializable{
	public boolean status;
	public Data data;
	
	
	/**
	 * Data, Came and Original are non-static inner classes, so serializing one also writes the
	 * enclosing Bean_SellerDetail reference it holds.
	 */
	public class Data implements Serializable{
		public int id;
		public String store_name;
		public String categoryname;
		public String address;
		public String hours;
		public String houre;
		public String privilegename;
		public String categorys;
		public String store_detail;
		public String district;
		public String store_lable;
		public int commentcount;
		/**
		 * comment holds Bean_FootPrint items, and Java serialization of Data fails if those items
		 * are not serializable.
		 */
		public List<Bean_FootPrint> comment;
		public List<Came> came;
		public List<Original> subalbums;
		public int comecount;
		public String storetel_no;
		public int status;
		public int followcount;
		/**
		 * The came and follow lists share the Came type.
		 */
		public List<Came> follow;
		public double latitude;
		public double longitude;
	}
	
	public class Came implements Serializable{
		public int id;
		public String user_name;
		public String nick_name;
		public boolean is_vip;
		public String adtime;
		public String sex;
		public int age;
		public String constellation;
		public String avatar;
		public String datestr;
		public boolean is_friend;
		public int user_id;
		
		/**
		 * This is the only constructor and it sets just user_id and avatar, so every other field
		 * keeps its default (null, 0 or false) until assigned directly.
		 */
		public Came(int user_id,String avatar){
			this.user_id = user_id;
			this.avatar = avatar;
		}		
	}
	
	public class Original implements Serializable{
		public String original_path;
	}
}
