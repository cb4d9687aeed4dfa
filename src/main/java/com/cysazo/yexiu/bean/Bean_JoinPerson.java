/*
 * Response holder listing people, each with a friend flag and a user record taken from
 * Bean_CommentList.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_JoinPerson {
	public boolean status;
	public List<JoinPerson> data;
	
	public class JoinPerson{
		public boolean is_friend;
		public Bean_CommentList.CommentUser user;
	}
}
