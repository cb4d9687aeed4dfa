/*
 * Holds a status flag and a list of CircleList posts, each nesting album images, comments and
 * praise entries as lists of the static classes declared here.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_CircleList {

	public boolean status;
	public List<CircleList> data;

	public static class AlbumList {

		public String id;
		public String original_path;
		public String thumb_path;
		public String img_type;

		public String add_time;
		public String circle_id;
		public String remark;
		public String url;
	}

	/**
	 * Has the same fields as Bean_CircleDetial.CircleInfo, except that the poster is named
	 * userdetail rather than user and an extra String isPublish is present. The nested classes in
	 * the two files are separate types and cannot be assigned to each other.
	 */
	public static class CircleList {

		public String id;
		public String user_id;
		public String detail;
		public String address;
		public int praise_count;
		public int comment_count;
		public String add_time;
		public String status;
		/**
		 * A plain boolean, so it reads false when never set.
		 */
		public boolean ispraise;
		public int popularity;
		public String longitude;
		public String latitude;
		public String distance;
		public String city_id;
		public Bean_ThemePartyDetial.User userdetail;
		public List<AlbumList> albumslist;
		public String isPublish;
		public List<CommentList> commentlist;
		public List<PraiseList> praiselist;
	}

	public static class CommentList {

		public String id;
		public String user_id;
		public String circle_id;
		public String detail;
		public String replyuserid;
		public String replyusername;
		public String add_time;
		public String name;
	}

	public static class PraiseList {
		public Bean_ThemePartyDetial.User user;
		public boolean is_friend;
		public String add_time;
	}

}
