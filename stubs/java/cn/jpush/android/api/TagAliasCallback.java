/*
 * Stand-in for the JPush Android SDK, which no package registry serves: how the push service
 * answers an alias or tag request (code 0 is success).
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
