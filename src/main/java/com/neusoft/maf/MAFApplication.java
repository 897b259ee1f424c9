/*
 * Starts JPush push messaging with debug logging when the app process is created, then registers a
 * notification style, all before any activity runs.
 */
package com.neusoft.maf;

import android.app.Application;
import android.app.Notification;
import android.util.Log;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

public class MAFApplication extends Application {

	private static final String TAG = MAFApplication.class.getName();

	@Override
	public void onCreate() {
		Log.d(TAG, " Application onCreate invoked...");
		super.onCreate();
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		initNotification();
	}

	private void initNotification() {
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(
				this);
		builder.statusBarDrawable = R.drawable.notification;
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
		builder.notificationDefaults = Notification.DEFAULT_SOUND;

		// Registered under builder id 1, so pushes that name that id show this status-bar icon,
		// play the default sound and clear themselves when tapped.
		JPushInterface.setPushNotificationBuilder(1, builder);
	}
}
