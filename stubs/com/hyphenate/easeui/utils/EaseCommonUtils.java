// Stand-in for the Hyphenate EaseUI kit: helpers.
package com.hyphenate.easeui.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class EaseCommonUtils {

	/** The class name of the activity on top of the current task, or "" when it is unknown. */
	public static String getTopActivity(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
			return "";
		}
		return tasks.get(0).topActivity.getClassName();
	}
}
