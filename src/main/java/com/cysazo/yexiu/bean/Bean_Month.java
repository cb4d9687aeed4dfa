/*
 * Response holder that groups Bean_Bill.Bill entries by month, with a status flag, a token and an
 * overall int total.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_Month {
	public List<Month> data;
	public boolean status;
	public int total;
	public String token;
	
	public class Month{
		public String month;
		public String monthdetail;
		public int count;
		public List<Bean_Bill.Bill> childList;
	}
}
