/*
 * A Cordova plugin whose "show" action opens a SelectPicPopupWindow at the bottom centre of the
 * web view and reports which button was tapped. The tap handler closes the window and sends
 * {"type": "folder" | "camera" | "delete"} through the callback context stored by the last execute
 * call.
 */
package com.aldemex.plugin;

import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;

import com.aldemex.R;
import com.aldemex.util.SelectPicPopupWindow;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectPicPopwindowPlugin extends CordovaPlugin {

	private final static String SHOW = "show";
	/**
	 * menuWindow and callbackContext are set by execute and read by itemsOnClick after a tap.
	 */
	SelectPicPopupWindow menuWindow = null;
	CallbackContext callbackContext = null;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		if (SHOW.equals(action)) {
			// Only the exact string "true" yields true for the window's third argument; anything
			// else gives false.
			String showDeleteFlag = args.getString(0);
			menuWindow = new SelectPicPopupWindow(this.cordova.getActivity(),
					itemsOnClick, "true".equals(showDeleteFlag));
			View view = this.webView;
			menuWindow.showAtLocation(view, Gravity.BOTTOM
					| Gravity.CENTER_HORIZONTAL, 0, 0);
			return true;
		}
		return false;
	}

	/**
	 * Assumes execute has already set menuWindow and callbackContext, which holds because only the
	 * shown window calls it.
	 */
	private OnClickListener itemsOnClick = new OnClickListener() {

		public void onClick(View v) {
			menuWindow.dismiss();
			JSONObject re = new JSONObject();
			switch (v.getId()) {
			case R.id.btn_pick_photo:
				try {
					re.put("type", "folder");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callbackContext.success(re);
				break;
			case R.id.btn_take_photo:
				try {
					re.put("type", "camera");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callbackContext.success(re);
				break;
			case R.id.btn_delete_photo:
				try {
					re.put("type", "delete");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				callbackContext.success(re);
				break;
			// Other views close the window but send no callback result.
			default:
				break;
			}
		}
	};
}
