/*
 * Cordova plugin that answers two actions from the web layer. "update_apk" takes a server version
 * string as its first argument and compares it with the installed versionName; it starts an
 * UpdateManager check when the server is newer and otherwise shows a "no update" toast.
 * "apk_version" returns the installed versionName to JavaScript as {"version": ...}. Any other
 * action returns false, which tells Cordova the action is unknown.
 */
package com.aldemex.plugin;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.aldemex.R;
import com.aldemex.util.ClientConstants;
import com.aldemex.util.UpdateManager;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 升级APK插件
public class UpdateApkPlugin extends CordovaPlugin {

	private static final String UPDATE_APK_ACTION = "update_apk";
	private static final String APK_VERSION_ACTION = "apk_version";
	CallbackContext callbackContext = null;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		// Kept in a field, but only the apk_version branch reports back through it; update_apk
		// never calls success or error.
		this.callbackContext = callbackContext;
		if (UPDATE_APK_ACTION.equals(action)) {
			String versionService = args.getString(0);
			// The shared flag is set to "2" here, and the toast branch below checks for that
			// value, so a manual check can tell the user that no update exists.
			ClientConstants.UPDATE_FLAG = "2";
			// 获取版本信息
			try {
				PackageManager pm = cordova.getActivity()
						.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(cordova.getActivity()
						.getPackageName(), 0);

				String version = pi.versionName;

				Log.e("*******version*********", version);
				Log.e("*******versionService*********", versionService);
				int versionServiceInt = 0, versionInt = 0;

				// Dots are stripped so the numbers compare as integers, e.g. server "1.0.2"
				// becomes 102 and installed "1.0.1" becomes 101, and 102 > 101 starts the update.
				versionService = versionService.replace(".", "");
				version = version.replace(".", "");
				// 判断是否需要更新
				try {
					versionServiceInt = Integer.parseInt(versionService);
					versionInt = Integer.parseInt(version);
					Log.e("*******versionInt*********", versionInt + "");
					Log.e("*******versionServiceInt*********",
							versionServiceInt + "");
				} catch (Exception e) {
					// If either string is not a plain number after stripping, both reset to 0, so
					// 0 > 0 is false and no update starts.
					versionServiceInt = 0;
					versionInt = 0;
				}
				if (versionServiceInt > versionInt) {
					updateApk();
				} else {
					if (ClientConstants.UPDATE_FLAG.equals("2")) {
						Toast.makeText(cordova.getActivity(),
								R.string.soft_update_no, Toast.LENGTH_LONG)
								.show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (APK_VERSION_ACTION.equals(action)) {
			// 获取版本信息
			try {
				PackageManager pm = cordova.getActivity()
						.getPackageManager();
				PackageInfo pi = pm.getPackageInfo(cordova.getActivity()
						.getPackageName(), 0);
				String version = pi.versionName;
				JSONObject json = new JSONObject();
				json.put("version", version);
				callbackContext.success(json);
			} catch (Exception e) {
				return false;
			}
		} else {
			return false;
		}
		return true;
	}

	/**
	 * 检测软件更新
	 */
	public boolean updateApk() {
		// UpdateManager is built on the host activity, so its dialogs and downloads use that
		// activity's context.
		UpdateManager manager = new UpdateManager(cordova.getActivity());
		manager.checkUpdate();
		return true;
	}
}
