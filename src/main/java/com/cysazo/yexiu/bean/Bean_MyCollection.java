/*
 * Same field layout as Bean_MyActivity: a status flag, a token and a list of entries with an int
 * id, a title, a time, a status and a type.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_MyCollection {
public boolean status;
public String token;

public List<Bean_Collection> data;

public class Bean_Collection{
	public int id;
	public String title;
	public String add_time;
	public String status;
	public String type;
}
}
