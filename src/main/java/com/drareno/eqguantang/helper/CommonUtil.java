package com.drareno.eqguantang.helper;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class CommonUtil {

	/**
	 * Whether the activity at the top of the current task is the one named: className may be
	 * the simple name ("CheckActivity") or the full class name.
	 */
	public static boolean isForeground(Context context, String className) {
		if (context == null || className == null || className.equals("")) {
			return false;
		}
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
		if (list != null && list.size() > 0) {
			ComponentName cpn = list.get(0).topActivity;
			if (cpn != null) {
				String top = cpn.getClassName();
				return top.equals(className) || top.endsWith("." + className);
			}
		}
		return false;
	}
}
