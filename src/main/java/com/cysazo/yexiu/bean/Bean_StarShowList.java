/*
 * Response holder listing entries with a title, times, images, float fund figures, a percent
 * string and a status string.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_StarShowList {
	public boolean status;
	public List<StarShowList> data;
	
	public class StarShowList{
		public String id;
		public String add_time;
		public String title;
		public String subTitle;
		public String picture;
		public String begin_time;
		public String end_time;
		public String img_url;
		public float totalFund;
		public float gotFund;
		public String percent;
		public String status;
		/**
		 * This field is named remainingtim here but remainingtime in Bean_StarShowDetial, so the
		 * two classes do not share the field name.
		 */
		public float remainingtim;
	}
}
