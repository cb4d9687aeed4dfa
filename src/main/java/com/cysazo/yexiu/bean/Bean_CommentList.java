/*
 * Holds a status flag and a list of CommentList entries, each pairing a CommentUser author with a
 * time, content and party_id.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

/**
 * 评论商品的类
 */
public class Bean_CommentList {

	public boolean status;
	public List<CommentList> data;

	public class CommentList {

		public CommentUser user;
		public String add_time;
		public String content;
		public String party_id;
	}

	/**
	 * Non-static inner class, so building one needs an enclosing Bean_CommentList.
	 */
	public class CommentUser {

		public String id;
		public String user_name;
		public String nick_name;
		public String avatar;
		public String age;
		public String sex;
		public boolean is_vip;
		public String constellation;
	}

}
