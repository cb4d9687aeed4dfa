/*
 * Response holder for a full user profile, where token, msg and status wrap one DetailData object
 * whose lists use the Picture, Gift and User types declared alongside it. Bean_UpdateInfo reuses
 * DetailData as its data field, so changes here affect both responses.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_RegistInfo {
	public String token;
	public String msg;
	public boolean status;
	public DetailData data;
	
	/**
	 * DetailData is a non-static inner class, so building one by hand needs an enclosing
	 * Bean_RegistInfo instance, and it mixes int, boolean and String fields.
	 */
	public class DetailData{
		
		public String id;
		public String user_name;
		public String nick_name;
		public String real_name;
		public String mobile;
		public String telphone;
		/**
		 * The field name provice stands as written, and renaming it changes the name that any
		 * name-based field mapping looks for.
		 */
		public String provice;
		public String sex;
		public int age;
		public String signature;
		public String birthday;
		public int aid;
		public String constellation;
		public String hobby;
		public String lable;
		public String voice_introduce;
		public String job;
		public String city;
		public String msn;
		public int referrer;
		public int groupid;
		public int amount;
		public String expiration_time;
		public int grade;
		public int status;
		public int user_category;
		public String introduce;
		public int point;
		public int total_consume_point;
		public String store_id;
		public String store_name;
		public int myCount;  //  关注我的人数
		public int countMy; //   我关注的人数
		public int site_id;
		public String site_name;
		public String voice_lenth;
		public int referrercode;
		public int userdiscount;
		public boolean todayIsSign;
		public int popcount;
		public boolean managerinfo;
		public boolean is_auto;
		public boolean is_referrer;
		public boolean is_pay;
		public boolean manageruse;
		public boolean is_vip;
		public boolean is_manager;
		public boolean isMessagePush;
		public boolean isOrderPush;
		public String headUrl;
		public List<Picture> piclist;
		public List<Gift> giftlist;
		/**
		 * attentionbymy and myattention both hold User wrappers, and each wrapper nests a UserInfo
		 * with the person's details.
		 */
		public List<User> attentionbymy;
		public List<User> myattention;
		public int unreadMsgCount;
		public String referrerName;
	}
	
	public class Picture{
		public String url;
		public String original_path;
		public int id;
	}
	
	public class Gift{
		public String img_url;
		public String name;
		public int id;
	}
	
	/**
	 * User carries nick_name at its own level and again inside its UserInfo.
	 */
	public class User{
		public String nick_name;
		public UserInfo user;
	}
	
	public class UserInfo{
		public String nick_name;
		public boolean is_vip;
		public String user_name;
		public String constellation;
		public String sex;
		public String avatar;
		public int age;
		public int id;
	}
}
