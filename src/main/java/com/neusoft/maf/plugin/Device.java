/*
 * Cordova plugin that lets JavaScript lock the screen orientation or read the app's version.
 * execute dispatches on the action name and returns false for any other action.
 */
package com.neusoft.maf.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class provides device information.
 */
public class Device extends CordovaPlugin {
	private final String SET_ORIENTATION = "setOrientation";
	private final String GET_VERSON = "getVersion";
	private final String VERSION_CODE = "versionCode";
    private final String VERSION_NAME = "versionName";

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		if (SET_ORIENTATION.equals(action)) {
			// Expects an ActivityInfo orientation constant at index 0; this branch returns true
			// without sending any result to the callback.
			int orientation = args.getInt(0);
			setOrientation(orientation);
		} else if (GET_VERSON.equals(action)) {
			Context context = this.cordova.getActivity();
			PackageManager pm = context.getPackageManager();
	        PackageInfo pi;
			try {
				// Looks up this app's own package; if it cannot be found, false is returned and no
				// callback is made.
				pi = pm.getPackageInfo(context.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				return false;
			}

	        JSONObject obj = new JSONObject();
			// The success payload is a JSON object with the integer versionCode and the
			// versionName string.
			obj.put(VERSION_CODE, pi.versionCode);
			obj.put(VERSION_NAME, pi.versionName);
			callbackContext.success(obj);
		} else{
			return false;
		}

		return true;
	}

	public synchronized void setOrientation(int orientation) {
		Activity activity = this.cordova.getActivity();
		switch (orientation) {
		case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
			// 锁定屏幕，保持横向
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
			// 锁定屏幕，保持反向横屏
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			break;
		case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
			// 锁定屏幕，保持反向竖屏
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			break;
		// Any value besides the three listed falls through to portrait, so 0 locks landscape while
		// 1 or an unknown value locks portrait.
		default:
			// 锁定屏幕，保持竖直
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		}
	}

}
