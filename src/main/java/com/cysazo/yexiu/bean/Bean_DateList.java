/*
 * Holds a status flag and a list of DateList entries, each holding one date string.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

/**
 * 返回日期列表的类
 * 
 * @ClassName: Bean_DateList
 *
 */
public class Bean_DateList {

	public boolean status;
	public List<DateList> data;

	public class DateList {
		public String date;
	}
}
