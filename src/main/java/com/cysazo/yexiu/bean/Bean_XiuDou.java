/*
 * Response holder listing items, each with a title, an image, float market and sell prices, an int
 * stock quantity and a time.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_XiuDou {
	public String token;	
	public boolean status;
	public List<XiuDou> data;
	
	public class XiuDou{
		public int id;
		public String img_url;
		public String title;
		public float market_price;
		public float sell_price;
		public int stock_quantity;
		public String add_time;
	}
}
