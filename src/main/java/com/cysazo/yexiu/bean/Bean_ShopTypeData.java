/*
 * Response holder that lists only categories, reusing Bean_ShopType.Bean_Type.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_ShopTypeData {
	public boolean status;
	public List<Bean_ShopType.Bean_Type> data;
}
