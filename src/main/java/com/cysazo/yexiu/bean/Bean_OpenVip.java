/*
 * Response holder whose inner Data object repeats the outer status and msg and adds a float
 * payamount.
 */
package com.cysazo.yexiu.bean;

public class Bean_OpenVip {
	public String token;
	public String msg;
	public boolean status;
	public Data data;
	
	public class Data{
		public boolean status;
		public String msg;
		public float payamount;
	}
}
