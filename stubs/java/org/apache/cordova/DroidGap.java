/*
 * Stand-in for Apache Cordova 2.x, which no package registry serves: the activity that hosts a
 * Cordova web view (appView), keeps the app's properties, shows the splash screen and hands
 * activity results back to the plugin that asked for them.
 */
package org.apache.cordova;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;

public class DroidGap extends Activity implements CordovaInterface {
	public static String TAG = "DroidGap";

	protected CordovaWebView appView;
	protected int splashscreen = 0;
	protected int splashscreenTime = 3000;
	protected Dialog splashDialog;

	private final Bundle properties = new Bundle();
	private CordovaPlugin activityResultCallback;

	public void setIntegerProperty(String name, int value) {
		properties.putInt(name, value);
	}

	public int getIntegerProperty(String name, int defaultValue) {
		return properties.getInt(name, defaultValue);
	}

	public void setBooleanProperty(String name, boolean value) {
		properties.putBoolean(name, value);
	}

	/** Loads url into appView, made here when the subclass has not set one. */
	public void loadUrl(String url, int time) {
		if (appView == null) {
			appView = new CordovaWebView(this);
			setContentView(appView);
		}
		showSplashScreen(time);
		appView.loadUrl(url, time);
	}

	/** Shows the splashscreen drawable over the window for time ms. */
	protected void showSplashScreen(int time) {
		if (splashscreen == 0) {
			return;
		}
		View splash = new View(this);
		splash.setBackgroundResource(splashscreen);
		splashDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);
		splashDialog.setContentView(splash);
		splashDialog.setCancelable(false);
		splashDialog.show();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (splashDialog != null && splashDialog.isShowing()) {
					splashDialog.dismiss();
				}
			}
		}, time);
	}

	public Activity getActivity() {
		return this;
	}

	public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
		this.activityResultCallback = command;
		super.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		CordovaPlugin callback = this.activityResultCallback;
		if (callback != null) {
			this.activityResultCallback = null;
			callback.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public void onDestroy() {
		if (appView != null) {
			appView.handleDestroy();
		}
		super.onDestroy();
	}
}
