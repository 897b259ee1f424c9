/*
 * Cordova plugin that posts, cancels or clears status bar notifications for the script side.
 * execute fetches the NotificationManager on every call and dispatches by action. Each
 * notification's id is the hash code of its tag, so posting with an existing tag replaces that
 * notification and clearNotify with the same tag cancels it. Tapping a notification reopens the
 * app's launch activity with the tag passed as an extra.
 */
package com.neusoft.maf.plugin;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.neusoft.maf.R;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 状态栏消息提示框
 */
public class StatusBarNotification extends CordovaPlugin {

	/**
	 * Set by execute and showNotification; clearNotification and clearAllNotifications rely on one
	 * of them having run first.
	 */
	private NotificationManager mNotificationManager;
	private final String TAG = StatusBarNotification.class.getName();

	/**
	 * 显示通知信息
	 */
	public static final String NOTIFY = "notify";

	/**
	 * 清除掉某个通知
	 */
	public static final String CLEAR = "clearNotify";

	/**
	 * 清除掉所有的通知
	 */
	public static final String CLEAR_ALL = "clearAllNotify";


	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		boolean result = false;
		mNotificationManager = (NotificationManager) cordova.getActivity()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		if (NOTIFY.equals(action)) {
			String tag = args.getString(0);
			String title = args.getString(1);
			String message = args.getString(2);
			// The fourth argument is a notification flag as decimal text, or empty for the
			// default.
			String flag = args.getString(3);
			Log.d(TAG, "Notification: " + tag + ", " + title + ", " + message);
			int flagValue = getFlagValue(flag);
			this.showNotification(tag, title, message, flagValue);
			callbackContext.success();
			result = true;
		} else if (CLEAR.equals(action)) {
			String tag = args.getString(0);
			Log.d(TAG, "Notification cancel: " + tag);
			this.clearNotification(tag);
			callbackContext.success();
			result = true;
		} else if (CLEAR_ALL.equals(action)) {

			this.clearAllNotifications();
			callbackContext.success();
			result = true;
		}

		return result;
	}
	
	private int getFlagValue(String flag) {
		// Empty text keeps FLAG_AUTO_CANCEL, so the notification goes away when tapped; otherwise
		// the text is parsed, so "32" gives 32 and non-numeric text throws NumberFormatException.
		int flagValue = Notification.FLAG_AUTO_CANCEL;
		if (!flag.isEmpty()) {
			flagValue = Integer.parseInt(flag);
		}
		
		return flagValue;
	}

	/**
	 * Show a notification message
	 * 
	 * @param tag
	 *            Notification tag
	 * @param title
	 *            Title of notification
	 * @param message
	 *            message line of notification
	 */
	public void showNotification(CharSequence tag, CharSequence title,
			CharSequence message, int flag) {

		Context context = cordova.getActivity().getApplicationContext();
		mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification noti = buildNotification(context, tag, title, message, flag);

		/*
		 * Notify of new message
		 */
		mNotificationManager.notify(tag.hashCode(), noti);
	}

	/**
	 * Clears a specific notifications with a certain tag
	 * 
	 * @param tag
	 *            Notification Tag
	 */
	public void clearNotification(String tag) {
		mNotificationManager.cancel(tag.hashCode());
	}

	/**
	 * Clears ALL notifications
	 * 
	 */
	public void clearAllNotifications() {
		mNotificationManager.cancelAll();
	}

	/**
	 * Builds a simple Notification
	 * 
	 * @param context
	 * @param tag
	 * @param title
	 * @param message
	 * @return
	 */
	public static Notification buildNotification(Context context,
			CharSequence tag, CharSequence title, CharSequence message, int flag) {

		int icon =R.drawable.notification;
		long when = System.currentTimeMillis();

		Notification noti = new Notification(icon, title, when);
		// OR-ing adds the requested bits to any flags already set.
		noti.flags |= flag;
		noti.defaults = Notification.DEFAULT_SOUND;

		PackageManager pm = context.getPackageManager();

		Intent notificationIntent = pm.getLaunchIntentForPackage(context.getPackageName());

		// SINGLE_TOP lets an already running top instance of the launch activity receive the
		// intent instead of a new instance being created.
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		notificationIntent.putExtra("notificationTag", tag);

		// Using the tag's hash as request code gives each tag its own PendingIntent, so its
		// notificationTag extra is not shared with other tags.
		PendingIntent contentIntent = PendingIntent.getActivity(context, tag.hashCode(),
				notificationIntent, 0);

		noti.setLatestEventInfo(context, title, message, contentIntent);

		return noti;
	}
}
