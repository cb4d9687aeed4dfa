/*
 * Response holder pairing a status flag with a list of Bean_FocusShop entries.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_SelectShop {
	public boolean status;
	public List<Bean_FocusShop> data;
}
