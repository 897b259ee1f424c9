/*
 * Cordova plugin that shows and hides two modal dialogs for JavaScript: an indeterminate spinner
 * and a horizontal progress bar from 0 to 100. Each public method posts its work to the UI thread
 * with runOnUiThread, so the runnables run in call order. Each show method first queues a hide, so
 * a second show replaces the earlier dialog instead of stacking on it. spinnerDialog and
 * progressDialog are set and cleared only inside these UI-thread runnables.
 */
package com.neusoft.maf.plugin;

import android.app.ProgressDialog;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Notification Plugin for Android
 */
public class Notification extends CordovaPlugin 
{
	/** 显示模态提示框加载loading */
	private final String SHOW_LOADING = "showLoading"; 
	
	/** 隐藏模态提示框加载loading */
	private final String HIDE_LOADING = "hideLoading"; 
	
	/** 弹出进度对话框  */
	private final String SHOW_PROGRESS = "showProgress";  
	
	/** 设置进度条的程度值 */
	private final String SET_PROGRESS_VALUE = "setProgressValue";  
	
	/** 隐藏进度对话框  */
	private final String HIDE_PROGRESS = "hideProgress";  
	
	/** 初始化为非有效对象 */
	private ProgressDialog spinnerDialog = null; 
	
	/**
	 * Null while no progress dialog exists; setProgressValue called before showProgress has no
	 * effect.
	 */
	private ProgressDialog progressDialog = null; 
	
	/**
	 * 执行 jsBridge 调用插件
	 * 
	 */
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException 
	{
		boolean result = false;
		//显示模态加载loading
		if (SHOW_LOADING.equals(action))
		{
			
			String title = null;
			// A JSON null title is passed on as null.
			if (!args.isNull(0)) 
			{
				title = args.getString(0);
			}
			String message = args.getString(1);
			this.showLoading(title, message);
		}
		//隐藏模态加载loading
		else if (HIDE_LOADING.equals(action))
		{
			this.hideLoading();
		}
		else if (SHOW_PROGRESS.equals(action)) 
		{
			String title = args.getString(0);
			String message = args.getString(1);
			this.showProgress(title, message);
		}
		else if(SET_PROGRESS_VALUE.equals(action))
		{
			int progress = args.getInt(0);
			this.setProgressValue(progress);
		} 
		else if (HIDE_PROGRESS.equals(action))
		{
			this.hideProgress();
		}
		else
		{
			// Unknown actions return false without a callback; every other action reports success
			// at once, before its UI work has run.
			return result;
		}
		
		callbackContext.success();  
		return true;
	}

	/**
	 * 显示Loading
	 * @param title
	 * @param message
	 */
	public synchronized void showLoading(final String title, final String message) 
	{
		// Queued ahead of the show runnable, so an older spinner is dismissed first.
		this.hideLoading();
		final CordovaInterface cordova = this.cordova;
		Runnable runnable = new Runnable() 
		{
			public void run()
			{
				// Indeterminate and not cancelable, so only hideLoading or a later showLoading
				// removes it.
				Notification.this.spinnerDialog = ProgressDialog.show(cordova.getActivity(), title, message,
						true, false);
			}
		};
		this.cordova.getActivity().runOnUiThread(runnable);
	}
	
	/**
	 * 隐藏Loading
	 */
	public synchronized void hideLoading() 
	{
		// 与showLoading一样在UI线程执行，排在尚未执行的显示之后
		this.cordova.getActivity().runOnUiThread(new Runnable() 
		{
			public void run()
			{
				if (Notification.this.spinnerDialog != null) 
				{
					Notification.this.spinnerDialog.dismiss();
					Notification.this.spinnerDialog = null;
				}
			}
		});
	}
	
	/**
	 * 显示进度对话框
	 * 
	 * @param title
	 * @param message
	 */
	public synchronized void showProgress(final String title,final String message) 
	{
		this.hideProgress();
		final CordovaInterface cordova = this.cordova;
		final Notification notificationPlugin = this;
		Runnable runnable = new Runnable() 
		{		
			public void run() 
			{
				notificationPlugin.progressDialog = new ProgressDialog(cordova.getActivity());
				// 设置进度对话框样式为长形进度条
				notificationPlugin.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				// 设置进度对话框标题
				notificationPlugin.progressDialog.setTitle(title);
				// 设置进度对话框提示信息	
				notificationPlugin.progressDialog.setMessage(message);
				// 允许后退取消
				notificationPlugin.progressDialog.setCancelable(true);
				// The earlier setCancelable(true) is overridden by the later false, so back does
				// not close this dialog.
				notificationPlugin.progressDialog.setMax(100);
				notificationPlugin.progressDialog.setProgress(0);
				// 不允许后退取消
				notificationPlugin.progressDialog.setCancelable(false); 
				// 显示进度对话框
				notificationPlugin.progressDialog.show();
			}
		};
		this.cordova.getActivity().runOnUiThread(runnable);
		
	}
	
	/**
	 * 设置进度条的进度值
	 *
	 * @param progess
	 */
	public synchronized void setProgressValue(final int progess)
	{
		this.cordova.getActivity().runOnUiThread(new Runnable() 
		{
			public void run()
			{
				if(Notification.this.progressDialog != null) 
				{
					// The value goes straight to the bar, whose max is 100.
					Notification.this.progressDialog.setProgress(progess);
				}
			}
		});
	}
	
	/**
	 * 隐藏进度对话框
	 */
	public synchronized void hideProgress()
	{
		this.cordova.getActivity().runOnUiThread(new Runnable() 
		{
			public void run()
			{
				if(Notification.this.progressDialog != null) 
				{
					Notification.this.progressDialog.dismiss();
					Notification.this.progressDialog = null;
				}
			}
		});
	}
}
