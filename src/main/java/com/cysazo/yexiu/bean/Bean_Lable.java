/*
 * Response holder with a status flag, a token string and a list of Lable entries.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_Lable {
	public boolean status;
	public List<Lable> data;
	public String token;
}
