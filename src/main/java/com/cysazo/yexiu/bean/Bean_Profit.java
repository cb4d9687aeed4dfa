/*
 * Response holder listing entries, each with a type, a time, a float amount and a nested Person
 * for the user involved.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_Profit {
	public String token;
	public boolean status;
	
	public List<Profit> data;
	
	public class Profit{
		
		public Person userdetail;
		
		public String type;
		public String add_time;
		public float amount;			
	}
	
	/**
	 * Person fields are typed (int id and age, boolean is_vip), unlike the string-typed person
	 * beans elsewhere.
	 */
	public class Person{
		
		public int id;
		public boolean is_vip;
		public int age;
		public String nick_name;
		public String user_name;
		public String constellation;
		public String sex;
		public String avatar;
	}
}
