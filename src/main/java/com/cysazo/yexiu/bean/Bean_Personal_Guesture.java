/*
 * Pairs a user id with a password string, and its only constructor requires both, so an instance
 * cannot be built without arguments.
 */
package com.cysazo.yexiu.bean;

public class Bean_Personal_Guesture {
	public String userid;
	public String password;
	

	public Bean_Personal_Guesture(String userid, String password) {
		super();
		this.userid = userid;
		this.password = password;
	}
}
