/*
 * Stand-in for Baidu's mobile statistics SDK (no registry serves it). There is no statistics
 * service here: the calls report nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(Context context, String pageName) {
	}
}
