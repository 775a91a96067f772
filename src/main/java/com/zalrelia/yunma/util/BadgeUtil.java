/*
 * Clears the launcher icon badge by broadcasting a count of 0 with the package name. When the
 * package has a launch activity, the broadcast also carries that activity's class name.
 */
package com.zalrelia.yunma.util;

import android.content.Context;
import android.content.Intent;

/**
 * 桌面图标角标：清零时发出启动器通用的角标广播。
 */
public class BadgeUtil {

	public static void resetBadgeCount(Context context) {
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", 0);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (launch != null) {
			intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
		}
		context.sendBroadcast(intent);
	}
}
