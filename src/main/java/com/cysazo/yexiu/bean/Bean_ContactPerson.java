/*
 * Holds a status flag and a list of ContactPerson entries. Each entry carries a UserInfo and an
 * initial string that gives the list its natural sort order.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

/**
 * 通讯录列表的 bean类
 *
 */
public class Bean_ContactPerson {

	public boolean status;
	public List<ContactPerson> data;

	// body的内容
	public static class ContactPerson implements Comparable<ContactPerson> {

		public String id;
		public String nick_name;
		public String user_id;
		public String distance;
		public String friend_id;
		public int score;
		public boolean is_pass;
		public String status;
		public UserInfo user_info;
		public String initial;
		public String group_id;

		@Override
		public int compareTo(ContactPerson another) {
			// Uses String.compareTo, which is case-sensitive and orders by UTF-16 code unit, so
			// "B" sorts before "a"; both entries need a non-null initial.
			return this.initial.compareTo(another.initial);
		}

	}

	/**
	 * A non-static inner class, unlike ContactPerson, so each UserInfo needs an enclosing
	 * Bean_ContactPerson instance.
	 */
	public class UserInfo {
		public String id;
		public String nick_name;
		public String user_name;
		public String constellation;
		public String sex;
		public boolean is_vip;
		public String age;
		public String status;
		public String headUrl;
		public String site_name;
		public String telphone;
		public String point;
		public String popcount;
		public String mobile;
		public String referrer;
		public String site_id;
		public int total_consume_point;
		public String user_category;
		public boolean is_manager;
		public boolean todayIsSign;
		public int unreadMsgCount;
		public String isOrderPush;
		public String isMessagePush;

	}

}
