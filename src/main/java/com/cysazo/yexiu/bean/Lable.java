package com.cysazo.yexiu.bean;

/**
 * One label a user can choose; isChoose is the selection on the label screen.
 */
public class Lable {
	public String lable_name;
	public boolean isChoose;
}
