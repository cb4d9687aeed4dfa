/*
 * Response holder for one ticket record whose fields match Bean_Ticket.Ticket one for one, but as
 * a separate type, so a field change has to be made in both classes.
 */
package com.cysazo.yexiu.bean;

public class Bean_QueryTicket {
	public boolean status;
	public QueryTicket data;
	
	public class QueryTicket {
		public int id;
		public int status;
		public String statusText;
		public int coupon_id;
		public int customer_id;
		public int store_id;
		public int amount;
		public int limit_amount;
		/**
		 * The int start_time and end_time sit beside the string startTime and endTime, and the two
		 * pairs are kept side by side without either being derived from the other.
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
