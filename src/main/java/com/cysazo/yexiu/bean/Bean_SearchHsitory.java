/*
 * Response holder with a token, a status flag and a list of History entries, each an id, a code
 * string and a time.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_SearchHsitory {
	public String token;
	public boolean status;
	public List<History> data;
	
	public static class History{
		public String id;
		public String code;
		public String add_time;
	}
}
