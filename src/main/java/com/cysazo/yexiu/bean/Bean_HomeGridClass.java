/*
 * Wraps a status flag and a list of HomeClass, a type this file resolves from its own package
 * since nothing is imported for it.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

// 展示多场的派对类
public class Bean_HomeGridClass {

	public boolean status;
	public List<HomeClass> data;

}
