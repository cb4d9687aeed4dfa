/*
 * Holds just two string fields and has no logic.
 */
package com.cysazo.yexiu.bean;

public class Bean_Sina {
	public String idstr;// uid
	public String avatar_hd;// 头像(大图)
}
