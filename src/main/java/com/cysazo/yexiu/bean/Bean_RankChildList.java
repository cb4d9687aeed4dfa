/*
 * Response holder listing ranked people, where every field except is_vip is a String, including
 * popcount, ranknum and totalcounts.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_RankChildList {
	public boolean status;
	public List<ChildList> data;
	
	public class ChildList{
		
		public String id;
		public boolean is_vip;
		public String age;
		public String sex;
		public String constellation;
		public String signature;
		public String avatar;
		public String user_id;
		public String user_name;
		public String nick_name;		
		public String popcount;
		/**
		 * ranknum is a String, so sorting on it needs parsing, because as text "10" sorts before
		 * "2".
		 */
		public String ranknum;
		public String totalcounts;
		
	}
}
