package com.cysazo.yexiu.bean;

/**
 * The server's WeChat payment order for a recharge.
 */
public class Bean_WXPay {
	public boolean status;
	public String msg;
	public WXPay data;

	public static class WXPay {
		public String appid;
		public String partnerid;
		public String prepayid;
		public String packageValue;
		public String noncestr;
		public String timestamp;
		public String sign;
	}
}
