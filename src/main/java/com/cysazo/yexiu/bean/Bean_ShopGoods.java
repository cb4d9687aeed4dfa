/*
 * Response holder listing goods, each with ids, int prices, a sales string, a charm value, an
 * image, a name and blessing text.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_ShopGoods {
	public boolean status;
	public List<GoodsList> data;
	
	
	public class GoodsList{
		public String id;
		public String pid;
		public int aid;
		/**
		 * sell_price and discount_price are ints, while sales is a String.
		 */
		public int sell_price;
		public String sales;
		public int charm;
		public String img_url;
		public String name;
		public String blessing;
		public int discount_price;
	}
}
