/*
 * Holds a status flag, a message and one Ticket with a code and a name.
 */
package com.cysazo.yexiu.bean;

/**
 * 扫描二维码后的生成的数据
 * @ClassName: Bean_GetTicket 
 *
 */
public class Bean_GetTicket {

	public boolean status;
	public String msg;
	public Ticket data;
	
	public class Ticket{
		public String code;
		public String name;
	}
}
