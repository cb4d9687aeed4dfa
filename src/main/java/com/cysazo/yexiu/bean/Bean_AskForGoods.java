/*
 * Holds a status flag and a list of AskForGoods records whose fields are all strings, quantity and
 * charm included.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_AskForGoods {
	public boolean status;
	public List<AskForGoods> data;
	
	/**
	 * Non-static inner class, so each instance needs an enclosing Bean_AskForGoods; inside it, its
	 * own String status hides the outer boolean status.
	 */
	public class AskForGoods{
		public String id;
		public String donor_id;
		public String product_id;
		public String user_id;
		public String user_name;
		public String avatar;
		public String nick_name;
		public String quantity;
		public String type;
		public String add_time;
		public String name;
		public String img_url;
		public String charm;
		public String uname;
		public String uimg;
		public String status;
		public String remark;
	}
}
