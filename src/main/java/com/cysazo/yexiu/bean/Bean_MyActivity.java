/*
 * Response holder with a status flag, a token and a list of activity entries, each with an int id,
 * a title, a time, a status and a type.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_MyActivity {
public boolean status;
public String token;

public List<Bean_Activity> data;

public class Bean_Activity{
	public int id;
	public String title;
	public String add_time;
	public String status;
	public String type;	
}
}
