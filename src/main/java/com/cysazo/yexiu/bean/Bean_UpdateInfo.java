/*
 * Response holder that reuses Bean_RegistInfo.DetailData as its payload, beside token, msg and
 * status.
 */
package com.cysazo.yexiu.bean;

public class Bean_UpdateInfo {
	public String token;
	public String msg;
	public boolean status;
	public Bean_RegistInfo.DetailData data;	
}
