/*
 * Holds a status flag and a list of Bean_Come person records with profile fields, an int age and a
 * boolean is_friend.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

/**
 * 最近来过的人
 * 
 */
public class Bean_ComePerson {

	public boolean status;
	public List<Bean_Come> data;

	/**
	 * Non-static inner class; each instance needs an enclosing Bean_ComePerson.
	 */
	public class Bean_Come {

		public String user_id;
		public String user_name;
		public String avatar;
		public String sex;
		public boolean is_vip;
		public String constellation;
		public int age;
		public String add_time;
		public int id;
		public String datestr;
		public boolean is_friend;
		public String nick_name;
	}

}
