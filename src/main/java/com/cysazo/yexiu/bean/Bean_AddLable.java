/*
 * Holds a status flag, a message, a token and an int data value in public fields, with no logic.
 */
package com.cysazo.yexiu.bean;

public class Bean_AddLable {

	public int data;
	public String msg;
	public boolean status;
	public String token;

}
