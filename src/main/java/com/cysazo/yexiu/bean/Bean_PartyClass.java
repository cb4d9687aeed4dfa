/*
 * Response holder listing entries with content, a link, an image, a title, and parent_id, layer
 * and sort fields.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_PartyClass {
	public boolean status;
	public List<PartyClass> data;
	
	public class PartyClass{
		public String id;
		public String content;
		public String link_url;
		public String img_url;
		/**
		 * parent_id, layer and sort are Strings, so comparing them as numbers needs parsing,
		 * because string order puts "10" before "9".
		 */
		public String parent_id;
		public String layer;
		public String sort;
		public String title;
	}
}
