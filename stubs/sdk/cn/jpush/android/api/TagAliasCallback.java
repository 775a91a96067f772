/*
 * Stand-in for the JPush Android client's TagAliasCallback (no registry serves that SDK).
 * The push service itself is not rebuilt; see JPushInterface.
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	/** code 0 = set, 6002 = timed out */
	void gotResult(int code, String alias, Set<String> tags);
}
