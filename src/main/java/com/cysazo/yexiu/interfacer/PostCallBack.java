package com.cysazo.yexiu.interfacer;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Callbacks of one PostTools.postData request. parseNetworkResponse turns the answer into text on
 * the network thread; the others run on the main thread: onBefore first, then onResponse or
 * onError, and onAfter last in either case.
 */
public abstract class PostCallBack {

	public void onBefore(Request request) {
	}

	public String parseNetworkResponse(Response response) throws Exception {
		return response.body().string();
	}

	public void onResponse(String response) {
	}

	public void onError(Call call, Exception e) {
	}

	public void onAfter() {
	}
}
