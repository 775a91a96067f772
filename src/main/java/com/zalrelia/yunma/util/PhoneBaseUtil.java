/*
 * Reads and writes string values in the app's private SharedPreferences file, whose name comes
 * from Constants.
 */
package com.zalrelia.yunma.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrelia.yunma.constant.Constants;

/**
 * 本地数据存储：读写 SharedPreferences（yunma_sharedpreferences）。
 */
public class PhoneBaseUtil {

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(Constants.PublicConstants.SHARED_PREFERENCES_NAME,
				Context.MODE_PRIVATE);
	}

	/** 取值，未保存时返回 "" */
	public static String getShareData(Context context, String key) {
		return getPreferences(context).getString(key, "");
	}

	public static void setShareData(Context context, String key, String value) {
		// commit writes to disk synchronously, so on the main thread it blocks until the write
		// finishes.
		getPreferences(context).edit().putString(key, value).commit();
	}
}
