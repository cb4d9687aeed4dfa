/*
 * Response holder listing search results, each with an id, a title, an image and a date, all kept
 * as strings.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_SearchShow {
	public boolean status;
	public List<SearchList> data;
	
	public static class SearchList{
		public String id;
		public String title;
		public String img_url;
		public String date;
	}
}
