/*
 * Stand-in for the JPush Android client (no registry serves that SDK). There is no push server
 * here: init only marks the client started, and setAliasAndTags answers its callback on the main
 * thread, 0 (set) once init ran, 6002 (timed out) before.
 */
package cn.jpush.android.api;

import java.util.Set;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {

	private static boolean started;

	public static void init(Context context) {
		started = true;
	}

	public static void setAliasAndTags(Context context, final String newAlias,
			final Set<String> newTags, final TagAliasCallback callback) {
		final int code = started ? 0 : 6002;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.gotResult(code, newAlias, newTags);
				}
			}
		});
	}
}
