package com.aldemex.service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.aldemex.util.ClientConstants;

import java.io.File;

public class StartInstallApkService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// A null intent skips the install.
		if (intent == null) {
			return super.onStartCommand(intent, flags, startId);
		}

		// 开启新线程安装Apk
		InstallThread installThread = new InstallThread();
		Thread tInstallThread = new Thread(installThread);
		tInstallThread.start();

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	class InstallThread implements Runnable {
		@Override
		public void run() {
			try {
				// Exceptions from the install attempt are printed and dropped, so a failed launch
				// leaves the service running with nothing shown.
				installApk();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 安装应用程序
	 */
	private void installApk() {

		File apkfile = new File(ClientConstants.mSavePath,
				ClientConstants.DOWNLOAD_NAME);

		// If the download has not finished or was deleted, nothing is launched.
		if (!apkfile.exists()) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// NEW_TASK is needed because the activity is started from a Service context, not from an
		// Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}
}
