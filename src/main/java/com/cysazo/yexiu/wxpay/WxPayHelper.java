package com.cysazo.yexiu.wxpay;

import android.app.Activity;

import com.cysazo.yexiu.untils.Tools;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Hands the server's WeChat prepay order to the WeChat app. WeChat reports a payment back through
 * CommonUntilities.WXPayResult, which the paying screen reads when it resumes.
 */
public class WxPayHelper {
	private Activity activity;

	public WxPayHelper(Activity activity) {
		this.activity = activity;
	}

	public void genPayReq(String appId, String partnerId, String prepayId, String packageValue,
			String nonceStr, String timeStamp, String sign) {
		IWXAPI api = WXAPIFactory.createWXAPI(activity, appId);
		api.registerApp(appId);
		PayReq req = new PayReq();
		req.appId = appId;
		req.partnerId = partnerId;
		req.prepayId = prepayId;
		req.packageValue = packageValue;
		req.nonceStr = nonceStr;
		req.timeStamp = timeStamp;
		req.sign = sign;
		// The request cannot reach WeChat when it is missing or too old.
		if (!api.sendReq(req)) {
			Tools.toastMsg(activity, "支付失败，请确认已安装微信");
		}
	}
}
