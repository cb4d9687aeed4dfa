/*
 * Response holder with a token, a status flag and a list of Bean_FocusShop entries.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_StoreShop {
	public String token;
	public boolean status;
	public List<Bean_FocusShop> data;
}
