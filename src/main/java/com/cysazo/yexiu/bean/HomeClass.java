package com.cysazo.yexiu.bean;

/**
 * One entry of the home screen's class list or party grid, as cached in YexiuDbManager.
 */
public class HomeClass {
	public String id;
	public String title;
	public String content;
	public String img_url;

	public HomeClass() {
	}

	public HomeClass(String title, String content) {
		this.title = title;
		this.content = content;
	}
}
