/*
 * Response holder listing entries with an id, an avatar, a walluser_id and a time string.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_PassedPerson {
	public boolean status;
	public List<PassedPerson> data;
	
	public static class PassedPerson{
		public String  id;
		public String  avatar;
		public String  walluser_id;
		public String  add_time;
	}
}
