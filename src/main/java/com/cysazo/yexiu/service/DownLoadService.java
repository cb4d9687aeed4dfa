/*
 * Runs one download per start request. onStartCommand checks the "url" extra, then enqueues an
 * OkHttp call whose callback streams the body into a file in getFilesDir() named after the
 * "versionOnServer" extra. The callback runs off the main thread, so finish posts the toast and
 * stopSelf(startId) to the main looper. Each request is stopped through its own startId.
 */
package com.cysazo.yexiu.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.widget.Toast;

import com.cysazo.yexiu.untils.PostTools;
import com.cysazo.yexiu.untils.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches the new version's file from "url" into the app's files as yexiu_<versionOnServer>.apk,
 * then stops.
 */
public class DownLoadService extends Service {
	private final OkHttpClient client = new OkHttpClient();
	/**
	 * Tied to the main looper so that toasts and stopSelf run on the UI thread even when finish is
	 * called from OkHttp's worker thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		String url = intent == null ? null : intent.getStringExtra("url");
		// Only addresses starting with http are fetched; a missing extra or any other scheme ends
		// this start request at once.
		if (url == null || !url.startsWith("http")) {
			Toast.makeText(this, "下载地址有误", Toast.LENGTH_SHORT).show();
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		// FileOutputStream overwrites any earlier file of the same name.
		final File file = new File(getFilesDir(), "yexiu_" + intent.getStringExtra("versionOnServer") + ".apk");
		Toast.makeText(this, "开始下载新版本", Toast.LENGTH_SHORT).show();
		client.newCall(new Request.Builder().url(PostTools.serverUrl(url)).build()).enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				finish(startId, "下载失败，请稍后重试");
			}

			@Override
			public void onResponse(Call call, Response response) throws IOException {
				// A response outside the 2xx range is closed without writing a file and is
				// reported as a failure.
				if (!response.isSuccessful()) {
					response.close();
					finish(startId, "下载失败，请稍后重试");
					return;
				}
				InputStream in = response.body().byteStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} catch (IOException e) {
					// A partly written file is removed when reading or writing fails.
					file.delete();
					finish(startId, "下载失败，请稍后重试");
					return;
				} finally {
					// Runs on success, on a read or write error and on the early return alike,
					// closing the file and releasing the connection.
					out.close();
					response.close();
				}
				Tools.debug("download " + file.getAbsolutePath());
				finish(startId, "下载完成");
			}
		});
		// START_NOT_STICKY: if the process is killed, the system does not restart the service to
		// repeat this download.
		return START_NOT_STICKY;
	}

	private void finish(final int startId, final String msg) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(DownLoadService.this, msg, Toast.LENGTH_SHORT).show();
				stopSelf(startId);
			}
		});
	}
}
