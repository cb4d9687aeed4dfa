/*
 * Response holder listing membership records, each with int id, privilege, package_id, status and
 * unused fields plus string times and a package title.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_UserVip {
public boolean status;
public String token;

public List<UserVip> data;

public class UserVip{
	public int id;
	public int user_id;
	public String user_name;
	public int privilege;
	public int package_id;
	public String start_time;
	public String end_time;
	public String add_time;
	public int status;
	public int unused;
	public String package_title;
}
}
