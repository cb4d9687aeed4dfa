/*
 * Wraps a status flag and a list of Bean_FootPrint entries.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

/**
 * 搜索时返回的bean类
 */
public class Bean_FootPrintData {

	public boolean status;
	public List<Bean_FootPrint> data;

}
