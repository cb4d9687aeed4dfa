/*
 * Response holder whose data payload is a plain string, held beside token, msg and status.
 */
package com.cysazo.yexiu.bean;

public class Bean_SimpleInfo {
	public String token;
	public String msg;
	public boolean status;
	public String data;
}
