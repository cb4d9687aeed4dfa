/*
 * Response holder listing price entries, each with a float amount and discount, an int is_lock and
 * grade, and a title.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_VipPrice {
	public boolean status;
	public String msg;
	
	public List<Bean_Price> data;
	
	public class Bean_Price{
		public int id;
		public int privilege;
		public float amount;
		public float discount;
		public int is_lock;
		public int grade;
		public String title;
	}
}
