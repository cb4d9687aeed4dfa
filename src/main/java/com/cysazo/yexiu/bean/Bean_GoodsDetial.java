/*
 * Holds a status flag and a list of GoodsDetial records; charm is an int, while quantity and the
 * ids are strings.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_GoodsDetial {
	public List<GoodsDetial> data;
	public boolean status;
	
	public class GoodsDetial{
		public String quantity;
		public String name;
		public String id;
		public String img_url;
		public String remark;
		public String donor_id;
		public String product_id;
		public String user_id;
		public String user_name;
		public String avatar;
		public int charm;
		public String nick_name;
		public String add_time;
		public String blessing;
	}
}
