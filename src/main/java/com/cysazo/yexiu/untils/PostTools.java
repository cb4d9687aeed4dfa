package com.cysazo.yexiu.untils;

import android.os.Handler;
import android.os.Looper;

import com.cysazo.yexiu.interfacer.PostCallBack;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Posts form fields through OkHttp and hands the answer to a PostCallBack on the main thread.
 * When the system property "yexiu.server" names a server (unset in a real install), the request
 * goes there with the same path and query; serverUrl does the same for other addresses (web pages,
 * downloads).
 */
public class PostTools {

	private static final OkHttpClient client = new OkHttpClient();
	private static final Handler handler = new Handler(Looper.getMainLooper());

	public static void postData(String url, Map<String, String> params, final PostCallBack callBack) {
		FormBody.Builder body = new FormBody.Builder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				body.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
			}
		}
		Request request = new Request.Builder().url(serverUrl(url)).post(body.build()).build();
		callBack.onBefore(request);
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(final Call call, final IOException e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onError(call, e);
						callBack.onAfter();
					}
				});
			}

			@Override
			public void onResponse(final Call call, Response response) {
				String text = null;
				Exception error = null;
				try {
					if (response.isSuccessful()) {
						text = callBack.parseNetworkResponse(response);
					} else {
						error = new IOException("HTTP " + response.code());
					}
				} catch (Exception e) {
					error = e;
				} finally {
					response.close();
				}
				final String result = text;
				final Exception failure = error;
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							callBack.onResponse(result);
						} else {
							callBack.onError(call, failure);
						}
						callBack.onAfter();
					}
				});
			}
		});
	}

	public static String serverUrl(String url) {
		String server = System.getProperty("yexiu.server");
		if (server == null || server.isEmpty()) {
			return url;
		}
		HttpUrl given = HttpUrl.parse(url);
		return HttpUrl.parse(server).newBuilder().encodedPath(given.encodedPath())
				.encodedQuery(given.encodedQuery()).build().toString();
	}
}
