/*
 * Cordova plugin that downloads an update APK over HTTP on an AsyncTask, shows progress in a
 * dialog or an ongoing status-bar notification, and then launches the package installer. execute
 * handles four actions. For update, it builds a Params from the URL's last path segment and the
 * external download directory, opens the dialog, and starts a DownFileTask unless one is still
 * running. The task streams the response into the file and publishes JSON progress objects.
 * onProgressUpdate applies them to the dialog, or to the notification once the user moves the
 * download to the background. The plugin methods and the task share task, progressDialog, noti,
 * mNotificationManager and BLOCK_SIZE.
 */
package com.neusoft.maf.plugin;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.RemoteViews;

import com.neusoft.maf.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.util.Locale;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件下载
 */
public class FileDownloader extends CordovaPlugin 
{
	private final String TAG = FileDownloader.class.getName();
	
	/** Context 由插件Activity的getApplicationContext()获取 */
	private Context applicationContext; 
	
	/** 取消文件下载 */
	private final String CANCEL_DOWNDLOAD_FILE = "cancelDownload";  
	
	/** 安装最新Apk */
	private final String INSTALL_APK = "installApk";
	
	/** 更新 */
	private final String UPDATE="update";
	
	/**
	 * Action that returns the UPDATE_URL meta-data value from the application manifest.
	 */
	private final String GET_UPDATE_URL="getUpdateUrl";	
	
	/** 显示下载文件的进度 */
	private ProgressDialog progressDialog; 
	
	/**
	 * BLOCK_COUNT 目标文件被分割的次数, BLOCK_SIZE 每次更新通知进度的文件大小间隔
	 */
	private long BLOCK_SIZE;
	/**
	 * With 15 blocks, the notification is refreshed only after more than total/15 bytes have
	 * arrived since the last refresh, e.g. after more than 66,666 bytes of a 1,000,000-byte file.
	 */
	private int BLOCK_COUNT = 15;

	/** 下载时信息的通知（状态栏） */
	private android.app.Notification noti; 
	/**
	 * Both stay null until the user picks background download, so hideDialogOrNotification and
	 * cancelDownload check the manager for null before cancelling.
	 */
	private NotificationManager mNotificationManager; 
	
	/** http请求的超时设置 */
	private int DEFAULT_TIMEOUT = 10 * 1000; 
	
	/** 待安装的文件后缀名 */
	private final String APK_EXTENSION = "apk"; 

	/**
	 * The single download task; updateApp creates a new one only when this is null or FINISHED, so
	 * a repeated update call does not start a second download.
	 */
	DownFileTask task;
	
	/** 下载信息状态枚举 */
	private enum DonwloadStatus 
	{
		/**
		 * Constants whose lower-cased names serve as JSON keys in progress objects, e.g.
		 * TotalReaded becomes "totalreaded"; of these, PROGRESS, TotalReaded, MESSAGE and
		 * HttpStatusCode are used.
		 */
		STATUS, TOTAL, FILE, DIR, PROGRESS, MESSAGE, HttpStatusCode,TotalReaded
	};
		
	/**
	 * 执行 jsBridge 调用插件
	 * 
	 */
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException 
	{
		boolean result = false;
		// Cached on the first call so later methods, including the task's error messages, can read
		// resources.
		if(applicationContext == null)
		{
			applicationContext = this.cordova.getActivity().getApplicationContext();
		}
			
		if(GET_UPDATE_URL.equals(action))
		{
			// The success callback receives null when the manifest has no UPDATE_URL entry.
			callbackContext.success(getUpdateUrl());
		}
		else if (CANCEL_DOWNDLOAD_FILE.equals(action)) 
		{
			// Nothing is sent back through callbackContext for cancel, though the action still
			// returns true.
			cancelDownload();
		} 
		else if (INSTALL_APK.equals(action)) 
		{
			String dirName = args.getString(0);
			String fileName = args.getString(1);
			// An empty directory argument falls back to the root of external storage.
			if (dirName == null || dirName.equals("")) 
			{
				dirName = Environment.getExternalStorageDirectory().getPath();
			}
			installApk(dirName, fileName);
			callbackContext.success();
		}
		else if(UPDATE.equals(action))
		{
			String url = args.getString(0);
			// The callback is not answered for update; progress appears only in the native dialog
			// or notification.
			updateApp(url);
		}
		else
		{
			// Unknown actions return false, which Cordova reports to JavaScript as an invalid
			// action.
			return result;
		}	
		
		result = true;
		return result;
	}

	
	private void updateApp(String updateApkUrl) 
	{
		// 没有下载任务或任务已结束时，创建新的文件下载任务；否则不进行任何操作。
		if(task == null 
		   || task.getStatus() == AsyncTask.Status.FINISHED) 
		{
			// The name is everything after the last slash, e.g. a/b/new.apk gives new.apk; with no
			// slash lastIndexOf returns -1 and the whole string is used.
			String fileName = updateApkUrl.substring(updateApkUrl.lastIndexOf("/") + 1);
			Params param = new Params();
			param.url = updateApkUrl;
			// 文件存储地址：外部存储的download目录
			param.dirName = Environment.getExternalStorageDirectory().getPath() + "/download";
			param.fileName = fileName;
			param.timeout = DEFAULT_TIMEOUT;
			// 显示进度
			configureDialog(fileName);
			task = new DownFileTask();
			// The dialog is already showing when the task starts, so early progress goes to the
			// dialog's bar.
			task.execute(param);
		}					
	};
	
	
	private String getUpdateUrl() 
	{
		Log.d("VersionUpdate", "------start to getUpdateUrl!!!");
		String updateUrl=null;
		try
		{
			// GET_META_DATA is required, otherwise appInfo.metaData is not filled in.
			ApplicationInfo appInfo = applicationContext.getPackageManager()
					.getApplicationInfo(applicationContext.getPackageName(),
							PackageManager.GET_META_DATA);
			Bundle metaData=null;
			if(appInfo!=null)
				metaData = appInfo.metaData;
			
			if(metaData != null)
			{
				updateUrl = metaData.getString("UPDATE_URL");
				Log.d("VersionUpdate", "appKey is "+updateUrl);
			}
		} catch (PackageManager.NameNotFoundException e) 
		{
			// A failed lookup of the app's own package leaves updateUrl null.
			e.printStackTrace();
		}
		
		return updateUrl;
	}

	/**
	 * 配置并显示进度对话框
	 *
	 * @param fileName
	 */
	private void configureDialog(final String fileName) 
	{
		// Built on the Activity rather than the application context, because a dialog needs a
		// window.
		progressDialog = new ProgressDialog(cordova.getActivity());
		// 设置进度对话框样式
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(ResourceUtil.getText(applicationContext, R.string.downloader_message));
		progressDialog.setMax(100);
		progressDialog.setProgress(0);
		// Back cannot close it, so it closes only through its two buttons, cancelDownload or
		// hideDialogOrNotification.
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(false);
		
		// 设置取消按钮及其事件处理
		progressDialog.setButton(ResourceUtil.getText(applicationContext, R.string.downloader_canceldownload), 
				new DialogInterface.OnClickListener() 
				{	
					@Override
					public void onClick(DialogInterface dialog,int which) 
					{
						cancelDownload();
					}
				});
		// 设置后台按钮及其事件处理
		progressDialog.setButton2(ResourceUtil.getText(applicationContext, R.string.downloader_backgroundownload), 
				new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						// Once dismissed, isShowing is false, which switches onProgressUpdate to
						// throttled notification updates.
						progressDialog.dismiss();
						// 下载未完成，在通知中显示任务
						if (task.getStatus() != AsyncTask.Status.FINISHED) 
						{
							showNotification(fileName);
						}
					}
				});
				
		progressDialog.show();
	}

	/**
	 * 在状态栏通知中显示下载进度
	 * 
	 * @param fileName 文件名
	 */
	private void showNotification(String fileName) 
	{
		Context ctx=cordova.getActivity().getApplicationContext();
		String ns = Context.NOTIFICATION_SERVICE;
		CharSequence from = ResourceUtil.getText(ctx, R.string.downloader_progress_title) + ' ' + fileName;

		mNotificationManager = (NotificationManager) ctx.getSystemService(ns);
		
		noti = new android.app.Notification(android.R.drawable.stat_sys_download_done, from, System.currentTimeMillis());
		// FLAG_ONGOING_EVENT keeps the entry from being cleared by the user until it is cancelled
		// by its id.
		noti.flags |= android.app.Notification.FLAG_ONGOING_EVENT;
		// 设置下载相关的信息（自定义布局参数）
		RemoteViews rv = new RemoteViews(ctx.getPackageName(),
				R.layout.custom_notification_layout);
		rv.setTextViewText(R.id.downloader_title, from);
		// The custom layout supplies the title and the progress bar that updateNotification fills.
		noti.contentView = rv;
		// 设置应用应用相关的信息
		PackageManager p = ctx.getPackageManager();
		Intent it = p.getLaunchIntentForPackage(ctx.getPackageName());
		// Tapping the notification opens the app's launch activity, and SINGLE_TOP reuses it if it
		// is already on top.
		it.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pi = PendingIntent.getActivity(ctx, 0, it, 0);
		noti.contentIntent = pi;
	       
		// Posts the notification at once at 0%.
		updateNotification(0);
	}

	/**
	 * 根据下载的进度信息更新通知信息
	 * 
	 * @param progress 下载的百分比
	 */
	private void updateNotification(int progress) 
	{
		noti.contentView.setProgressBar(R.id.downloader_progressbar, 100, progress, false);
		// The layout id doubles as the notification id, so every update replaces the same entry
		// and cancel with that id removes it.
		mNotificationManager.notify(R.layout.custom_notification_layout, noti);
	}

	/**
	 * 执行下载文件的安装
	 * 
	 * @param dirName 待安装文件的存储路径
	 * @param fileName 待安装文件的文件名
	 */
	private void installDownloadFile(String dirName, String fileName) 
	{
		// 隐藏通知或者进度条信息
		hideDialogOrNotification();
		// apk安装
		installApk(dirName, fileName);
	}

	/**
	 * Removes both progress displays. It runs on error, on success and again in the task's finally
	 * block, so each step first checks that the display is still present.
	 */
	private void hideDialogOrNotification() 
	{
		if (mNotificationManager != null) 
		{
			mNotificationManager.cancel(R.layout.custom_notification_layout);
		}
		
		if (progressDialog.isShowing()) 
		{
			progressDialog.dismiss();
		}
	}
	
	/**
	 * 将DonwloadStatus状态转化为小写形式
	 * 
	 * @param status
	 * @return
	 */	
	private String formatDonwloadStatus(DonwloadStatus status) 
	{
		// E.g. HttpStatusCode becomes "httpstatuscode", the key used in error objects.
		return status.toString().toLowerCase(Locale.getDefault());
	}
	
	/**
	 * 安装apk文件
	 * 
	 * @param dirName 文件存储路径
	 * @param fileName 文件名
	 */
	public synchronized void installApk(String dirName, String fileName) 
	{
		// The extension is the text after the last dot, lowercased, e.g. App.APK gives apk; files
		// with any other extension are ignored without a message.
		String fileExtension = fileName.substring(fileName.lastIndexOf(".")+1).toLowerCase(Locale.getDefault());
		if (APK_EXTENSION.equals(fileExtension)) 
		{
			Intent intentApk = new Intent(Intent.ACTION_VIEW);
			// ACTION_VIEW with the package-archive MIME type opens the system installer for the
			// file.
			intentApk.setDataAndType(Uri.fromFile(new File(dirName, fileName)),
					"application/vnd.android.package-archive");
			cordova.getActivity().startActivity(intentApk);
		}
	}

	/**
	 * Does nothing before any update. Otherwise it cancels an unfinished task, then removes
	 * whichever display is active: the dialog if showing, else the notification.
	 */
	public synchronized void cancelDownload() 
	{	
		if (task == null) 
		{
			return;
		}
		AsyncTask.Status status = task.getStatus();
		if (status != AsyncTask.Status.FINISHED) 
		{
			// cancel(true) interrupts the worker; the read loop also checks isCancelled between
			// chunks and deletes the partial file.
			task.cancel(true);
		}
		
		if (progressDialog.isShowing()) 
		{
			progressDialog.dismiss();
		} 
		else if (mNotificationManager != null)
		{
			mNotificationManager.cancel(R.layout.custom_notification_layout);
		}
	}
	
	/**
	 * 文件下载进度通知线程
	 * 
	 */
	class DownFileTask extends AsyncTask<Params, JSONObject, Boolean> 
	{	
		/** 最后更新通知进度时已下载的文件大小 */
		private long lastSize;

		/**
		 * 执行文件下载任务
		 */
		@Override
		protected Boolean doInBackground(Params... params) 
		{
			// Only the first Params is used.
			Params param = params[0];
			Boolean result;
			try 
			{
				result = downloadFile(param);
			} catch (JSONException e) 
			{
				e.printStackTrace();
				// A JSON error while building progress objects ends the task with false.
				result = false;
			}
			return result;
		}
		
		/**
		 * 下载文件进度更新
		 */
		@Override
		protected void onProgressUpdate(JSONObject... values) 
		{	
			// 取消后仍在队列中的进度不再显示
			if (isCancelled()) 
			{
				// Progress published before the cancel can still arrive afterwards; it is dropped
				// here.
				return;
			}
			JSONObject progress = values[0];
			try 
			{
				//下载出错时
				if(progress.has("message")) 
				{
					// Only error objects from the two-argument informProgress carry a message key;
					// they just hide the progress UI.
					hideDialogOrNotification();
					
				}
				else 
				{
					// A percentage from 0 to 100, matching the max of 100 on both the dialog and
					// the notification bar.
					int status = progress.getInt(formatDonwloadStatus(DonwloadStatus.PROGRESS));
					if (progressDialog.isShowing()) 
					{
						// 更新ProgressBar
						progressDialog.setProgress(status);
					} 
					else
					{
						// Throttles the notification, e.g. with BLOCK_SIZE 66,666 and lastSize 0,
						// a read reaching 70,000 bytes updates it and sets lastSize to 70,000.
						long totalReaded = progress.getLong(formatDonwloadStatus(DonwloadStatus.TotalReaded));
						if(totalReaded - lastSize > BLOCK_SIZE){
							lastSize = totalReaded;
							// 更新通知信息
							updateNotification(status);
						}
					}
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}

		/**
		 * 从指定的下载地址下载相应的文件到存储位置
		 * 
		 * @param param 待下载文件及其存储位置等相关信息
		 * @return
		 * @throws JSONException 
		 */
		private Boolean downloadFile(Params param) throws JSONException 
		{
			String url = param.url;
			String dirName = param.dirName;
			String fileName = param.fileName;
			int timeout = param.timeout;
			
			Log.d(TAG, "Downloading " + url + " into " + dirName + "/"+ fileName);
			File file = null;
			// 检查存储路径
			File dir = new File(dirName);
			if (!dir.exists()) 
			{
				Log.d(TAG, "directory " + dirName + " created");
				// Creates any missing parent directories as well.
				dir.mkdirs();
			}
			// 删除原始文件
			file = new File(dirName, fileName);
			if (file.exists()) 
			{
				// Deleting first means a failed request leaves no old file of that name behind.
				file.delete();
			}
			return downloadFromNetwork(url, dirName, fileName, timeout, file);
		}

		/**
		 * 从网络下载文件并保存
		 * 
		 * @param url 下载的URL地址
		 * @param dirName 文件存储路径
		 * @param fileName 文件名
		 * @param timeout 网络连接超时的时间设置
		 * @param file 待下载的文件
		 * @return
		 * @throws JSONException 
		 */
		private boolean downloadFromNetwork(String url, String dirName,
				String fileName, int timeout, File file) throws JSONException 
		{
			boolean result = false;
			int percent = 0;
			// Starts at 400, so errors thrown before any response arrives report that code.
			int httpStatusCode = 400;
			try 
			{
				BasicHttpParams httpParams = new BasicHttpParams();
				// 设置网络连接超时及socket超时
				HttpConnectionParams.setConnectionTimeout(httpParams, timeout);
				// The same timeout applies to connecting and to each socket read.
				HttpConnectionParams.setSoTimeout(httpParams, timeout);
				HttpClient httpclient = new DefaultHttpClient(httpParams);
				HttpGet httpget = new HttpGet(url);
				HttpResponse response = httpclient.execute(httpget);
				httpStatusCode = response.getStatusLine().getStatusCode();
				
				// 如果状态码为200 ok|304 not modified
				if (httpStatusCode == 200 || httpStatusCode == 304) 
				{
					// A 304 is handled exactly like 200, and its entity is read the same way.
					HttpEntity entity = response.getEntity();
					// HttpEntity reports a negative length when it is unknown; percent then stays
					// 0, and BLOCK_SIZE, computed next as total/15, is not positive.
					long total = entity.getContentLength();
					// 将总数据分块，分次下载
					BLOCK_SIZE = total / BLOCK_COUNT;
					
					InputStream is = entity.getContent();
					int readed = 0;
					long totalReaded = 0;
					// Reads in 10 KB chunks.
					byte[] buf = new byte[1024 * 10];
					FileOutputStream fos = new FileOutputStream(file);
					if (is != null) 
					{
						// The loop stops at end of stream, on a read of 0 bytes, or when the task
						// is cancelled.
						while ((readed = is.read(buf)) > 0 && !isCancelled()) 
						{
							// 向文件中写数据
							fos.write(buf, 0, readed);
							totalReaded += readed;
						
							// 计算下载完成的百分比
							percent = total > 0 ? (int) (totalReaded * 100 / total) : 0;

							// Each chunk publishes its percentage, e.g. 250,000 of 1,000,000 bytes
							// gives 25; integer division rounds down.
							informProgress(totalReaded, total, percent, dirName, fileName, 0);
						}
					}
					fos.flush();
					if (fos != null) 
					{
						fos.close();
					}
					if (!isCancelled()) 
					{
						Log.d(TAG, "Downloading success!");
						// A final progress object precedes the install, which also hides the
						// dialog or notification.
						informProgress(totalReaded, total, percent, dirName, fileName, 1);
						installDownloadFile(dirName, fileName);
						result = true;
					} 
					else
					{
						Log.d(TAG, "Downloading canceled!");
						// A cancelled download leaves no partial file.
						file.delete();
					}
				} 
				else 
				{
					Log.e(TAG, "Downloading fialture, the HttpStatusCode is: "+ httpStatusCode);
					// Any status other than 200 or 304 publishes an error object with the code and
					// a generic message.
					informProgress(httpStatusCode,ResourceUtil.getText(applicationContext,R.string.downloader_exception));
				}
			} 
			catch (MalformedURLException e) 
			{
				// httpStatusCode is still 400 here unless the failure came after the response line
				// was read.
				informProgress(httpStatusCode,ResourceUtil.getText(applicationContext,R.string.downloader_malformedURL));
				Log.e(TAG, e.getMessage());
			} 
			catch (SocketTimeoutException e) 
			{
				informProgress(httpStatusCode,ResourceUtil.getText(applicationContext,R.string.downloader_timeout));
				Log.e(TAG, e.getMessage());
			} 
			catch (IOException e) 
			{
				informProgress(httpStatusCode,ResourceUtil.getText(applicationContext,R.string.downloader_exception));
				Log.e(TAG, e.getMessage());
			} 
			finally 
			{
				//文件下载完毕提示关闭指示条
				hideDialogOrNotification();
			}
			// True only when the whole stream was read without a cancel.
			return result;
		}

		/**
		 * 出错信息通知
		 * 
		 * @param httpStatusCode
		 * @param message
		 * @throws JSONException 
		 */
		private void informProgress(int httpStatusCode,
				String message) throws JSONException 
		{
			// Error object with "message" and "httpstatuscode" keys; onProgressUpdate uses the
			// message key to tell it apart from progress.
			JSONObject info = new JSONObject();
			info.put(formatDonwloadStatus(DonwloadStatus.MESSAGE), message);
			info.put(formatDonwloadStatus(DonwloadStatus.HttpStatusCode), httpStatusCode);

			// 保存下载状态值
			publishProgress(info);
		}

		/**
		 * 进度通知
		 * 
		 * @param totalReaded
		 * @param total
		 * @param percent
		 * @param dir
		 * @param file
		 * @param extention
		 * @throws JSONException 
		 */
		private void informProgress(long totalReaded, long total, int percent, String dir, 
				String file, int extention) throws JSONException 
		{
			// Progress object with "progress" and "totalreaded" keys; total, dir, file and the
			// final flag are accepted but not stored.
			JSONObject info = new JSONObject();
			info.put(formatDonwloadStatus(DonwloadStatus.PROGRESS), percent);
			info.put(formatDonwloadStatus(DonwloadStatus.TotalReaded), totalReaded);

			// 保存下载状态值
			publishProgress(info);
		}
	}
	
	/**
	 * 文件下载参数
	 * 
	 */
	class Params 
	{
		/** 文件下载url */
		public String  url;
		/** 文件存放目录 */
		public String  dirName;
		/** 文件名 */
		public String  fileName;
		/**
		 * downloadFile deletes an existing file whatever this flag holds.
		 */
		boolean overwrite;
		/** 下载超时时间 */
		int timeout;
	}
}
