/*
 * Two independent checks: whether a push alias or tag uses only allowed characters, and whether
 * the device has a connected active network.
 */
package com.zalrelia.yunma.util;

import java.util.regex.Pattern;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 推送别名、标签校验与联网判断。
 */
public class ExampleUtil {

	/** 别名与标签只允许字母、数字、下划线、汉字，以及 @!#$&*+=.| */
	private static final Pattern TAG_ALIAS = Pattern.compile("^[\u4E00-\u9FA50-9a-zA-Z_@!#$&*+=.|]+$");

	public static boolean isValidTagAndAlias(String s) {
		// At least one character is required and every character must be in the set, so a single
		// space makes the check fail.
		return TAG_ALIAS.matcher(s).matches();
	}

	public static boolean isConnected(Context context) {
		ConnectivityManager manager =
				(ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which counts as offline.
		return info != null && info.isConnected();
	}
}
