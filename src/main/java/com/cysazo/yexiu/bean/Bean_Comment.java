/*
 * Holds a status flag and one Data comment, which carries counts, author profile fields, a pic
 * list of Bean_SellerDetail.Original and a replylist of Bean_Reply entries.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

/**
 * 评论bean类
 */
public class Bean_Comment {

	public boolean status;
	public Data data;

	public class Data {
		/**
		 * PraiseCount and replycount are ints kept apart from the pic and replylist sizes.
		 */
		public int PraiseCount;
		public int replycount;
		public int id;
		public String addtime;
		public String time;
		public String commentdetial;
		public int userid;
		public String username;
		public String sex;
		public int age;
		public String avatar;
		public String constellation;
		public boolean is_vip;
		public boolean is_like;
		public List<Bean_SellerDetail.Original> pic;
		public List<Bean_Reply> replylist;

	}

	public class Bean_Reply {

		public int id;
		public String comments_id;
		public String comment_detail;
		public String time;
		public String user_name;
		public String sex;
		public String constellation;
		public String nick_name;
		public String avatar;
		public boolean is_vip;
	}

}
