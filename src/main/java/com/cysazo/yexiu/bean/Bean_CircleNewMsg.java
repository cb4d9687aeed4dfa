/*
 * Holds a status flag and a MsgCount that pairs an int message count with an avatar string.
 */
package com.cysazo.yexiu.bean;

/**
 * 新消息提醒
 */
public class Bean_CircleNewMsg {

	public boolean status;
	public MsgCount data;

	public class MsgCount {
		public int msgCount;
		public String userAvatar;
	}

}
