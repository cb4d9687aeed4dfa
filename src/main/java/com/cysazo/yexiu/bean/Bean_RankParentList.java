/*
 * Response holder listing month rows, each with a month, a monthdetail and a count, all kept as
 * strings.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_RankParentList {
	public boolean status;
	public List<ParentList> data;
	
	public class ParentList{
		public String month;
		public String monthdetail;
		public String count;
	}
}
