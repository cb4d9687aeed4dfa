/*
 * Response holder listing slider images, each with a click value, a link and an image address.
 */
package com.cysazo.yexiu.bean;

import java.util.List;

public class Bean_SliderPic {
	public boolean status;
	public List<SliderPic> data;

	public static class SliderPic{
		public int click;
		public String link_url;
		public String img_url;
	}
}
