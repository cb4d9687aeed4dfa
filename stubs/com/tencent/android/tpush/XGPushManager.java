// Stand-in for the Tencent XG push SDK: there is no push server. Registering succeeds (later, on
// the main looper) with a device token made once per process; no push ever arrives.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class XGPushManager {

	private static final String TOKEN = UUID.randomUUID().toString().replace("-", "");

	public static void registerPush(Context context, String account, final XGIOperateCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onSuccess(TOKEN, 0);
			}
		});
	}

	/** Nothing is registered with a server, so there is nothing to undo. */
	public static void unregisterPush(Context context) {
	}

	/** Would report a click on a notification that opened the activity: there are none. */
	public static void onActivityStarted(Activity activity) {
	}

	public static void onActivityStoped(Activity activity) {
	}
}
