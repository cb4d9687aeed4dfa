/*
 * Minimal response holder that carries only a message string and a status flag.
 */
package com.cysazo.yexiu.bean;

public class Bean_Info { 
	public String msg;
	public boolean status;
}
