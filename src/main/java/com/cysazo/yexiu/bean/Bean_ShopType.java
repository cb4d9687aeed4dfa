/*
 * Response holder whose Data block carries both a shop list and a category list. Bean_ShopTypeData
 * reuses Bean_Type, so a change to it affects both responses.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_ShopType {
	public boolean status;
	public Data data;
	
	
	public class Data{
		public List<Bean_FocusShop> storelist;
		public List<Bean_Type> categorylist;	
	}
	
	public class Bean_Type{
		public int id;
		public String store_cate_name;
		public String img_url;
		public int sort_id;
		public String remark;
	}
}
