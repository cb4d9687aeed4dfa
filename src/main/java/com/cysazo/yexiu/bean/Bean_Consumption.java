/*
 * Holds a token, a status flag and a list of Consume records, with ints for quantity, ids and
 * class_type and strings for value, name and remark.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_Consumption {
	public String token;
	public boolean status;
	public List<Consume> data;

	public class Consume {
		public int quanttiy;
		public int id;
		public String value;
		public int class_type;
		public String name;
		public String remark;
		public String user_name;
		public int product_id;
		public int user_id;
		public String add_time;
	}
}
