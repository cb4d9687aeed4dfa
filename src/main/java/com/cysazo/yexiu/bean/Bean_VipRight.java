/*
 * Response holder with one Data record holding an int id and state plus two strings.
 */
package com.cysazo.yexiu.bean;

public class Bean_VipRight {
	public boolean status;
	public String msg;
	public Data data;
	
	public class Data{
		public int id;
		public int state;
		public String privilege_name;
		public String pdetail;	
	}
}
