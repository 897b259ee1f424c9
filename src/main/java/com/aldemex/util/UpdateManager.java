/*
 * Runs a two-step update flow. checkUpdate posts a notice dialog to the main thread; accepting it
 * opens a progress dialog and starts a background thread that streams the package to external
 * storage. The thread reports back through a main-looper handler, which advances the progress bar
 * per chunk and, on finish, closes the dialog and starts the install service. cancelUpdate is the
 * only signal from the dialog to the thread, and mProgress and mDownloadDialog are set before the
 * thread starts so the handler can use them.
 */
package com.aldemex.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.aldemex.R;
import com.aldemex.service.StartInstallApkService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件更新：调用方已确认服务器上有新版本。询问用户后下载 ClientConstants.DOWNLOAD_URL，
 * 下载完成后由 StartInstallApkService 打开安装界面。
 * 对话框都在主线程显示，所以可以从任何线程（例如带 Looper 的工作线程）调用。
 */
public class UpdateManager {
	/* 下载中 */
	private static final int DOWNLOAD = 1;
	/* 下载结束 */
	private static final int DOWNLOAD_FINISH = 2;

	private Context mContext;
	/* 下载进度 */
	private int progress;
	/* 是否取消更新 */
	private volatile boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	/**
	 * Bound to the main looper, so view updates and the service start run on the UI thread
	 * whichever thread sends the message.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				// Reads the shared progress field rather than a message argument, so several
				// queued messages may all show the latest value.
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				mDownloadDialog.dismiss();
				mContext.startService(new Intent(mContext, StartInstallApkService.class));
				break;
			default:
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * 提示用户更新
	 */
	public void checkUpdate() {
		mHandler.post(new Runnable() {
			public void run() {
				showNoticeDialog();
			}
		});
	}

	private void showNoticeDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_update_title);
		builder.setMessage(R.string.soft_update_info);
		builder.setPositiveButton(R.string.soft_update_updatebtn, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton(R.string.soft_update_later, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void showDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.soft_updating);
		View v = LayoutInflater.from(mContext).inflate(R.layout.softupdate_progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		builder.setView(v);
		builder.setNegativeButton(R.string.soft_update_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Only flips the flag: the loop checks it before its next read and then skips the
				// finish message, and the partial file stays on disk.
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		mDownloadDialog.show();
		new DownloadApkThread().start();
	}

	/**
	 * 下载apk到外部存储的download目录
	 */
	private class DownloadApkThread extends Thread {
		@Override
		public void run() {
			try {
				// Stored in the shared constant before downloading so other code can locate the
				// saved file under external storage plus /download.
				ClientConstants.mSavePath = Environment.getExternalStorageDirectory() + "/download";
				HttpURLConnection conn = (HttpURLConnection) new URL(ClientConstants.DOWNLOAD_URL).openConnection();
				conn.connect();
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File dir = new File(ClientConstants.mSavePath);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				FileOutputStream fos = new FileOutputStream(new File(dir, ClientConstants.DOWNLOAD_NAME));
				int count = 0;
				byte[] buf = new byte[1024];
				int numread;
				while (!cancelUpdate && (numread = is.read(buf)) > 0) {
					fos.write(buf, 0, numread);
					count += numread;
					// Percent of the reported content length; for example, 524288 of 2097152 bytes
					// read gives (524288/2097152)*100 = 25.
					progress = (int) (((float) count / length) * 100);
					mHandler.sendEmptyMessage(DOWNLOAD);
				}
				fos.close();
				is.close();
				// A cancelled download ends quietly, with no finish message, so no install starts.
				if (!cancelUpdate) {
					mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
				}
			} catch (Exception e) {
				// A failure is only logged, so no finish message is sent.
				Log.e("UpdateManager", "下载失败", e);
			}
		}
	}
}
