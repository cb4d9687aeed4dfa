/*
 * Response holder for one detail record with a title, times, float fund figures, a percent string
 * and int counts.
 */
package com.cysazo.yexiu.bean;

public class Bean_StarShowDetial {
	public boolean status;
	public StarShowDetial data;
	
	public class StarShowDetial{
		public String id;
		public String add_time;
		public String title;
		public String picture;
		public String subTitle;
		public String begin_time;
		public String end_time;
		public float fund;
		public float totalFund;
		public float gotFund;
		public float remainingtime;
		public float alltime;
		/**
		 * percent is a String kept separately from totalFund and gotFund, and nothing here
		 * recomputes it from them.
		 */
		public String percent;
		public float usercount;
		public String detail;
		public int iscollect;
		public int peoplecount;
		public int joinCount;
	}
}
