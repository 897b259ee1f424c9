/*
 * Stand-in for the JPush Android SDK, which no package registry serves (the JPush package on Maven
 * Central is the server-side REST client). It is not a push service: it keeps what the app asks of
 * one (started or stopped, alias, tags, notification builders) and answers setAlias through the
 * callback as the service does on success. Messages reach the app as broadcasts with the actions
 * and extras below, which a run sends the way the service would.
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

	private static boolean started;
	private static boolean stopped;
	private static String alias;
	private static Set<String> tags;
	private static final Map<Integer, BasicPushNotificationBuilder> builders = new HashMap<Integer, BasicPushNotificationBuilder>();

	public static void setDebugMode(boolean debug) {
	}

	public static synchronized void init(Context context) {
		started = true;
	}

	public static synchronized void stopPush(Context context) {
		stopped = true;
	}

	public static synchronized void resumePush(Context context) {
		stopped = false;
	}

	public static synchronized boolean isPushStopped(Context context) {
		return stopped;
	}

	/** Sets the alias and answers callback on the main thread, as the service does once it is set. */
	public static void setAlias(Context context, final String newAlias, final TagAliasCallback callback) {
		synchronized (JPushInterface.class) {
			alias = newAlias;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.gotResult(0, newAlias, null);
			}
		});
	}

	/** A null alias or null tags leaves that part as it is. */
	public static synchronized void setAliasAndTags(Context context, String newAlias, Set<String> newTags) {
		if (newAlias != null) {
			alias = newAlias;
		}
		if (newTags != null) {
			tags = newTags;
		}
	}

	/** Removes the notifications that the push service posted. */
	public static void clearAllNotifications(Context context) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
	}

	public static synchronized void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
		builders.put(id, builder);
	}

	/** What the service was given, as it would show it: started, alias, tags, builder by id. */
	public static synchronized boolean isStarted() {
		return started;
	}

	public static synchronized String getAlias() {
		return alias;
	}

	public static synchronized Set<String> getTags() {
		return tags;
	}

	public static synchronized BasicPushNotificationBuilder getPushNotificationBuilder(int id) {
		return builders.get(id);
	}
}
