package com.cysazo.yexiu.bean;

import java.util.List;

/**
 * Response with a status flag and a list of PartyList. PartyList is static, so it can be built
 * without an outer instance.
 */
public class Bean_HomeListClass {
	public boolean status;
	public List<PartyList> data;

	public static class PartyList {

		/**
		 * "ID": "1",内容ID或是Url
		 */
		public String id;
		/**
		 * "imgurl": ""; 图片地址
		 */
		public String img_url;
		// 1进入详情; 2 进入列表;3 进入网页详情
		public int type;
	}
}
