/*
 * Stand-in for the JPush Android SDK, which no package registry serves: the style of the
 * notifications that the push service itself posts.
 */
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {
	public int statusBarDrawable;
	public int notificationFlags;
	public int notificationDefaults;

	public BasicPushNotificationBuilder(Context context) {
	}
}
