/*
 * Holds a status flag and a list of Data application records.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

/**
 * 客易修申请信息
 * @ClassName: Bean_ClientApplyInfo 
 */
public class Bean_ClientApplyInfo {

	public boolean status;
	public List<Data> data;

	public class Data {

		public int ID;
		public int use_id;
		public int store_id;
		public String front_img;
		public String nick_name;
		public String true_name;
		public String sex;
		public String mobile;
		/**
		 * This int status is separate from the outer boolean status and hides it inside Data.
		 */
		public int status;
		public boolean is_use;
		public String add_time;
		public String store_name;
	}
}
