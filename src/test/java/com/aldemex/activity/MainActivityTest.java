/*
 * Checks two behaviours of the main activity under Robolectric. The first launch loads the login
 * page into the Cordova view in portrait and stores today's date as the update-check date. A new
 * intent carrying a notify_flag extra sends the matching page function to the page.
 */
package com.aldemex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.aldemex.R;
import com.aldemex.util.DBHelper;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launchShowsLoginPageInPortraitAndRecordsTodaysUpdateCheck() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		CordovaWebView mainWebview = (CordovaWebView) activity.findViewById(R.id.mainWebview);
		// The view found by id must be the very object the activity holds as its appView.
		assertSame(mainWebview, ReflectionHelpers.getField(activity, "appView"));
		assertEquals("file:///android_asset/www/aldemex/html/login.html", shadowOf(mainWebview).getLastLoadedUrl());
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());

		SQLiteDatabase db = new DBHelper(activity).getReadableDatabase();
		Cursor cur = db.rawQuery("select upd_date from update_apk", null);
		cur.moveToFirst();
		// Stored as yyyyMMdd text, so matching today's formatted date shows the launch recorded
		// its check.
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), cur.getString(0));
		cur.close();
		db.close();
	}

	@Test
	public void notificationTapCallsThePageFunctionOfItsFlag() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		CordovaWebView page = (CordovaWebView) controller.get().findViewById(R.id.mainWebview);
		String[][] flags = { { "outTime", "showOutTime()" }, { "arrivalTime", "showArrivalTime()" },
				{ "goodsArrival", "showGoodsArrival()" }, { "newOrder", "showNewOrder()" }, { "careCust", "showCareCust()" },
				{ "finish", "showFinish()" }, { "outTimeMore", "showOutTimeMore()" } };
		for (String[] flag : flags) {
			controller.newIntent(new Intent().putExtra("notify_flag", flag[0]));
			// Each known flag yields exactly one script line, the function call followed by a
			// newline.
			assertEquals(flag[1] + "\n", page.retrieveJsMessages());
		}
		// Both an intent with no extra and an unknown flag send nothing to the page.
		controller.newIntent(new Intent());
		controller.newIntent(new Intent().putExtra("notify_flag", "other"));
		assertEquals("", page.retrieveJsMessages());
	}
}
