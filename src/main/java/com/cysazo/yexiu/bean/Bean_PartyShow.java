/*
 * Response holder that groups articles by date: data holds one ShowList per date string, and each
 * ShowList has its own list of ArticleList items.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_PartyShow {
	public boolean status;
	public List<ShowList> data;
	
	
	public class ShowList{
		public String date;
		public List<ArticleList> articlelist;		
	}
	
	public class ArticleList{
		public String id;
		public String title;
		public String sub_title;
		public String img_url;
		public String date;
	}
}
