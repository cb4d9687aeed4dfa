/*
 * Response holder whose inner Data repeats a status flag and a message beside the outer ones.
 */
package com.cysazo.yexiu.bean;

public class Bean_SimpleMsg {
	public String token;
	public String msg;
	public boolean status;
	public Data data;
	
	public class Data{
		public boolean status;
		public String msg;
	}
}
