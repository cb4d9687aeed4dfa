/*
 * Holds a status flag and one CircleInfo post. The post nests its album images, comments and
 * praise entries as lists of the static classes declared alongside it, and holds its poster as a
 * Bean_ThemePartyDetial.User.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_CircleDetial {
	public boolean status;
	public CircleInfo data;
	/**
	 * The nested classes are static, so they can be created without a Bean_CircleDetial instance.
	 */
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

	public static class CircleInfo {

		public String id;
		public String user_id;
		public String detail;
		public String address;
		/**
		 * These counts are ints kept apart from the commentlist and praiselist sizes; nothing here
		 * ties them together.
		 */
		public int praise_count;
		public int comment_count;
		public String add_time;
		public String status;
		
		// 是否已经赞过
		public boolean ispraise;
		
		public int popularity;
		public String longitude;
		public String latitude;
		public String distance;
		public String city_id;
		public Bean_ThemePartyDetial.User user;
		public List<AlbumList> albumslist;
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
