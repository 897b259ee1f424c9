/*
 * Cordova plugin that shows one toast at a time on the activity's UI thread and hides it on
 * request. The toast field is shared between showToast and hideToast, so a new toast replaces the
 * previous one.
 */
package com.neusoft.maf.plugin;

import android.view.Gravity;
import android.widget.Toast;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 提示框统一调用接口
 */
public class ToastUtil extends CordovaPlugin {
	private static final String SHOW_TOAST = "showToast";
	private static final String HIDE_TOAST = "hideToast";
	private Toast toast;
	/**
	 * Indexed by the position argument: 0 top, 1 centre, 2 bottom; any other value throws when the
	 * runnable runs.
	 */
	private int[] postionArray = { Gravity.TOP | Gravity.CENTER_HORIZONTAL,
			Gravity.CENTER, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL };
	
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext context) throws JSONException {
		boolean result = false;
		// All three arguments are read before the action is checked, so hideToast calls must also
		// send them.
		String text = args.getString(0);
		int duration = args.getInt(1);
		int position = args.getInt(2);
		if (action.equals(SHOW_TOAST)) {
			this.showToast(text, duration, position);
			result = true;
		} else if (action.equalsIgnoreCase(HIDE_TOAST)) {
			this.hideToast();
			result = true;
		}
		
		if (result) {
			context.success();
		}
		return result;
	}

	/**
	 * 显示提示框
	 * 
	 * @param text
	 *            显示内容
	 * @param duration
	 *            显示时长
	 * @param position
	 *            位置参数 0是顶部，1是居中，2是底部
	 */
	public synchronized void showToast(final String text, final int duration,
			final int position) {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
		
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				// duration goes straight to Toast.makeText, so it should be Toast.LENGTH_SHORT or
				// Toast.LENGTH_LONG.
				toast = Toast.makeText(cordova.getActivity(), text, duration);
				toast.setGravity(postionArray[position], 0, 0);
				toast.show();
			}
		};
		
		this.cordova.getActivity().runOnUiThread(runnable);
	}

	/**
	 * 隐藏toast
	 */
	public synchronized void hideToast() {
		// 与showToast一样在UI线程执行，排在尚未执行的显示之后
		this.cordova.getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (toast != null) {
					toast.cancel();
					toast = null;
				}
			}
		});
	}

}
