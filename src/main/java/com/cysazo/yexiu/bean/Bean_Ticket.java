/*
 * Response holder listing ticket records, where Ticket has the same fields as
 * Bean_QueryTicket.QueryTicket, which holds a single record instead of a list.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_Ticket {
	public boolean status;
	
	public List<Ticket> data;
	
	public class Ticket{
		public int id;
		public int status;
		public String statusText;
		public int coupon_id;
		public int customer_id;
		public int store_id;
		public int amount;
		public int limit_amount;
		/**
		 * Both the int start_time and end_time and the string startTime and endTime are kept, and
		 * neither pair is derived from the other here.
		 */
		public int start_time;
		public int end_time;
		public String coupon_code;
		public int coupon_type;
		public String detail;
		public String add_time;
		public int order_id;
		public int user_id;
		public String user_name;
		public String sex;
		public String store_name;
		public String startTime;
		public String endTime;
	}
}
