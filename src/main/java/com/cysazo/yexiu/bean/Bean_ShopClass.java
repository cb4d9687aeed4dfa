/*
 * Response holder listing entries, each with an id, a link, an image and a title, all kept as
 * strings.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_ShopClass {
	public boolean status;
	public List<ShopClass> data;
	
	public class ShopClass{
		public String id;
		public String link_url;
		public String img_url;
		public String title;
	}
}
