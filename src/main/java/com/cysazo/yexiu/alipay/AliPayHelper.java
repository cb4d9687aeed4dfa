package com.cysazo.yexiu.alipay;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.cysazo.yexiu.untils.Tools;

import java.util.Map;

/**
 * Pays an order signed by the server through Alipay and tells the caller's handler the outcome:
 * what 0 when paid, 1 otherwise.
 */
public class AliPayHelper {
	private Activity activity;
	private Handler handler;

	public AliPayHelper(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	/** orderInfo is the signed order string the server answered. */
	public void pay(final String orderInfo) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
				final String resultStatus = result.get("resultStatus");
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// 9000 paid, 8000 still being confirmed, 6001 cancelled by the user.
						if (TextUtils.equals(resultStatus, "9000")) {
							Tools.toastMsg(activity, "支付成功");
							handler.sendEmptyMessage(0);
						} else {
							if (TextUtils.equals(resultStatus, "8000")) {
								Tools.toastMsg(activity, "支付结果确认中");
							} else if (TextUtils.equals(resultStatus, "6001")) {
								Tools.toastMsg(activity, "支付已取消");
							} else {
								Tools.toastMsg(activity, "支付失败");
							}
							handler.sendEmptyMessage(1);
						}
					}
				});
			}
		}).start();
	}
}
