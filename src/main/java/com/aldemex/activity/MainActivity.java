/*
 * Hosts the hybrid web UI and does three things: it loads the bundled login page into the
 * inherited web view, turns push-notification flags on incoming intents into JavaScript calls on
 * that page, and asks a server at most once per day whether a newer app version exists. The daily
 * gate, checkUpdateApk, records today's date in the update_apk table on the main thread before the
 * network check starts on a background thread. checkAppUpdate fetches the server's version number
 * and compares it with the installed versionName. It hands over to UpdateManager only when the
 * server's number is larger.
 */
package com.aldemex.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.neusoft.maf.MAFDroidGap;
import com.aldemex.R;
import com.aldemex.util.DBHelper;
import com.aldemex.util.UpdateManager;
import com.aldemex.util.AldemexUtil;
import com.aldemex.vo.CheckAppUpdateVo;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends MAFDroidGap {
	/**
	 * The page is read from the APK's assets folder, so the login screen shows without any network
	 * access.
	 */
	private static final String FILE_URL = "file:///android_asset/www/aldemex/html/login.html";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setIntegerProperty("splashscreen", R.drawable.splash);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.setBooleanProperty("showTitle", false);
		super.loadUrl(FILE_URL, 2000);

		// checkUpdateApk does its database work synchronously on the main thread; only the network
		// request moves to a new thread, because Android forbids network calls on the main thread.
		if(this.checkUpdateApk()) {
			new Thread() {
				public void run() {
					checkAppUpdate();
				}
			}.start();
		}
	}

	// 转向跳转的页面
	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent must come first, because processExtraData reads getIntent(), which would
		// otherwise still return the intent that first launched the activity.
		this.setIntent(intent);
		Log.e("mainActivity", "ok");
		super.onNewIntent(intent);

		this.processExtraData();
	}

	// Calls the page function matching the notification flag
	private void processExtraData() {
		// A missing extra becomes the empty string, which matches none of the flags below, so
		// nothing is sent to the page.
		String flag = "";
		Intent intent = this.getIntent();
		if (intent.getStringExtra("notify_flag") == null) {
			flag = "";
		} else {
			flag = intent.getStringExtra("notify_flag");
		}

		Log.e("********onNewIntent********", flag);

		// Each known flag calls its own show function in the loaded page's JavaScript; an
		// unrecognized flag is ignored.
		if ("outTime".equals(flag)) {
			Log.e("********showHistoryPage********", flag);
			appView.sendJavascript("showOutTime()");
		} else if ("arrivalTime".equals(flag)) {
			Log.e("********showHistoryPage********", flag);
			appView.sendJavascript("showArrivalTime()");
		} else if ("goodsArrival".equals(flag)) {
			Log.e("********showHistoryPage********", flag);
			appView.sendJavascript("showGoodsArrival()");
		} else if ("newOrder".equals(flag)) {
			Log.e("********showHistoryPage********", flag);
			appView.sendJavascript("showNewOrder()");
		} else if ("careCust".equals(flag)) {
			Log.e("********showHistoryPage********", flag);
			appView.sendJavascript("showCareCust()");
		} else if ("finish".equals(flag)) {
			Log.e("********showHistoryPage********", flag);
			appView.sendJavascript("showFinish()");
		} else if ("outTimeMore".equals(flag)) {
			Log.e("********showHistoryPage********", flag);
			appView.sendJavascript("showOutTimeMore()");
		}

	}
	
	/**
	 * Returns true at most once per day. The update_apk table holds one row with the last check
	 * day as yyyyMMdd, and an empty table or an earlier day counts as due. Because yyyyMMdd orders
	 * its digits from year down to day, comparing the two strings as integers orders the days
	 * correctly.
	 */
	public boolean checkUpdateApk() {
		boolean rtn = false;
		String nowDate = "";
		String dbDate = "";
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		nowDate = sdf.format(new Date());
		
		DBHelper dbHelper = new DBHelper(this);
		SQLiteDatabase db = dbHelper.getWritableDatabase();

		Cursor cur = db.rawQuery("select upd_date from update_apk ", new String[] {});
		if (cur.moveToNext()) {
			dbDate = cur.getString(cur.getColumnIndex("upd_date"));
		}
		cur.close();

		if("".equals(dbDate)) {
			rtn = true;
		} else {
			if(Integer.parseInt(nowDate) > Integer.parseInt(dbDate)) {
				rtn = true;
			}
		}
		
		// Today's date is stored before the network check runs, so a failed check still marks the
		// day as done; delete-then-insert keeps the table at a single row.
		if(rtn) {
			db.execSQL("delete from  update_apk  ", new String[] {});
			db.execSQL(
					"insert into update_apk ( upd_date) values (?) ",
					new Object[] { nowDate });
		}
		
		db.close();
		dbHelper.close();

		return rtn;
	}

	/**
	 * Runs on the worker thread started in onCreate, never on the main thread.
	 */
	private void checkAppUpdate() {
		String versionNo = "";

		HttpClient client = new DefaultHttpClient();
		AldemexUtil hu = new AldemexUtil(this);
		String strUrl = hu.getUrl();
		Log.e("********strUrl148**********", strUrl + "updateCheck/11");
		// An empty base URL means there is no server to ask, so the check ends before reading
		// package info.
		if("".equals(strUrl)) {
			return;
		}
		Log.e("********strUrl**********", strUrl + "updateCheck/11");
		// The path is appended with no separator, so strUrl must already end in one for the
		// request to reach updateCheck/11.
		HttpGet httpGet = new HttpGet(strUrl + "updateCheck/11");

		try {
			HttpResponse response = client.execute(httpGet);

			InputStream inputStream = response.getEntity().getContent();
			StringBuffer stringBuffer = new StringBuffer();
			try {
				Reader reader = new InputStreamReader(inputStream, "UTF-8");
				BufferedReader bufferedReader = new BufferedReader(reader);
				String value = "";
				// readLine drops line breaks, so a multi-line JSON body is joined into one string;
				// Gson parsing does not depend on them.
				while ((value = bufferedReader.readLine()) != null) {
					stringBuffer.append(value);
				}
				if (bufferedReader != null) {
					bufferedReader.close();
				}

				String responseResult = stringBuffer.toString();

				Gson gson = new Gson();
				// Gson returns null for an empty body, and the resulting NullPointerException is
				// caught below as a RuntimeException, leaving versionNo empty.
				CheckAppUpdateVo appUpdateVo = gson.fromJson(responseResult,
						CheckAppUpdateVo.class);
				versionNo = appUpdateVo.getVersionNo();
				Log.e("************", versionNo);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException | RuntimeException e) {
				e.printStackTrace();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// If the request failed or its answer was no JSON, versionNo stays empty, parsing fails below
		// and both versions fall to 0, so no update is offered.
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(
					getPackageName(), 0);
			String version = packInfo.versionName;

			Log.e("*******version*********", version);
			Log.e("*******versionService*********", versionNo);

			// Versions are compared as integers with the dots removed
			String versionServiceStr = versionNo.replace(".", "");
			String versionStr = version.replace(".", "");

			
			int versionServiceInt = 0;
			int versionInt = 0;
			try {
				versionServiceInt = Integer.parseInt(versionServiceStr);
				versionInt = Integer.parseInt(versionStr);

				Log.e("*******versionStr*********", versionStr + "");
				Log.e("*******versionServiceStr*********", versionServiceStr + "");

			} catch (Exception e) {
				// Both values are reset together, so a half-parsed pair can never trigger an
				// update.
				versionServiceInt = 0;
				versionInt = 0;
			}

			Log.e("versionServiceFloat", versionServiceInt + "");
			Log.e("versionFloat", versionInt + "");

			if (versionServiceInt > versionInt) {
				// The worker thread has no Looper of its own. prepare gives it one so
				// UpdateManager, created here, can post to this thread, and loop then blocks the
				// thread to process those messages until the looper quits.
				Looper.prepare();
				UpdateManager mUpdateManager = new UpdateManager(this);
				mUpdateManager.checkUpdate();
				Looper.loop();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
