/*
 * Holds one entry's author fields, text, counts and pic list, and is Serializable; isLocal starts
 * false.
 */
package com.cysazo.yexiu.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 足迹详细信息的bean类
 */
public class Bean_FootPrint implements Serializable{

	public boolean is_like;
	public String time;
	public String avatar;
	public String CommentsDetail;
	public boolean is_vip;
	public String sex;
	public String user_name;
	public int PraiseCount;
	/**
	 * Java serialization of a non-empty pic list succeeds only if Bean_SellerDetail.Original is
	 * itself Serializable.
	 */
	public List<Bean_SellerDetail.Original> pic;
	public boolean isLocal = false;
	public int replycount;
	public String nick_name;

	public int age;
	public int CommentsID;

}
