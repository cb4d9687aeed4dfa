/*
 * Runs on a worker thread to decide whether the app's own process is in the background, then
 * delivers the answer to an optional listener on the UI thread. The caller builds the task with an
 * Activity and should set the listener before execute(). The result is true only when the matching
 * process has neither visible nor foreground importance.
 */
package com.cysazo.yexiu.service;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.AsyncTask;

import java.util.List;

public class CheckBackground extends AsyncTask<String, Integer, Boolean> {

	private IProcessCheckFinishedListener processCheckFinishedListener;
	private Activity activity;

	public CheckBackground(Activity acitivity) {
		this.activity = acitivity;
	}

	public void setProcessCheckFinishedListener(
			IProcessCheckFinishedListener processCheckFinishedListener) {
		this.processCheckFinishedListener = processCheckFinishedListener;
	}

	@Override
	protected Boolean doInBackground(String... strings) {
		// The app counts as in the background unless its process is visible or in the foreground
		boolean isBack = false;
		ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
		for (RunningAppProcessInfo appProcess : appProcessInfos) {
			// Only the process whose name equals the package name counts. If none matches, the
			// loop ends with isBack still false.
			if (appProcess.processName.equals(activity.getPackageName())) {
				if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_VISIBLE
						|| appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					isBack = false;
				} else {
					isBack = true;
				}
				break;
			}
		}
		return isBack;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		// The listener is optional. Without one, the result is dropped.
		if (processCheckFinishedListener != null) {
			processCheckFinishedListener.OnProcessCheckFinished(result);
		}
	}

	public interface IProcessCheckFinishedListener {
		void OnProcessCheckFinished(boolean isBack);
	}
}
