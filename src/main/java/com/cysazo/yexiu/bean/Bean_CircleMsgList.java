/*
 * Holds a status flag and a list of CircleMsgList entries, each with a user, time, content, type
 * and a path list of ImgPhoto images.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_CircleMsgList {
	public boolean status;
	public List<CircleMsgList> data;
	public static class CircleMsgList{
		public String id;
		public String circle_id;
		public Bean_ThemePartyDetial.User user;
		public String time;
		public String content;
		public List<ImgPhoto> path;
		public String type;
	}
	public static class ImgPhoto{
		public String id;
		public String original_path;
	}
}
