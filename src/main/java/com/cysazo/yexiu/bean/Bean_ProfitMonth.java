/*
 * Response holder with one Data block: a double total, an int viptotal and a list of Entity rows,
 * each with a month, a count and a float amount.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_ProfitMonth {
	public String token;
	public boolean status;
	public Data data;
	
	public class Data{
		public double total;
		public int viptotal;
		public List<Entity> entity;
	}
	
	public class Entity{
		public String month;
		public String monthdetail;
		public int count;
		public float amount;
	}
}
