/*
 * Drives the main activity's slide-out menu. The tests load its separate web view, open and close
 * it through the SlideMenu plugin and by touch drags on the page, and send scripts to the menu or
 * the page. The slide runs on another thread that posts frames to the UI, so helpers alternate
 * sleeping and idling the main looper until isOpen reaches the wanted state. The page's
 * translationX then shows where the slide stopped.
 */
package com.neusoft.maf.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.aldemex.PageTestBase;
import com.aldemex.R;

import org.apache.cordova.CordovaWebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlideMenuTest extends PageTestBase {
	private CordovaWebView menu;

	private void loadMenu() {
		activity.loadSlideMenuUrl("file:///android_asset/www/aldemex/html/menu.html");
		menu = (CordovaWebView) activity.findViewById(R.id.slideWebview);
	}

	/** Lets the slide thread run, posting its frames to the UI, until the menu is open or closed. */
	private void slideUntil(boolean open) throws InterruptedException {
		// Waits at most 100 rounds of 20 ms, about two seconds. A final 40 ms round then applies
		// any frames still queued before asserting.
		for (int i = 0; i < 100 && activity.isOpen() != open; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Thread.sleep(40);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(open, activity.isOpen());
	}

	private float maxPositionX() {
		float density = activity.getResources().getDisplayMetrics().density;
		// The open position is the screen width minus 62 dp. For example, a 480-pixel screen at
		// density 1.5 gives 480 - 62 * 1.5 = 387.
		return activity.getResources().getDisplayMetrics().widthPixels - 62 * density;
	}

	@Test
	public void menuLoadsOpensClosesAndTakesScripts() throws Exception {
		loadMenu();
		assertEquals("file:///android_asset/www/aldemex/html/menu.html", shadowOf(menu).getLastLoadedUrl());

		exec("SlideMenu", "open");
		slideUntil(true);
		assertEquals(maxPositionX(), page.getTranslationX(), 0.01f);
		assertEquals("true", call("SlideMenu", "isOpen"));
		exec("SlideMenu", "toggle");
		slideUntil(false);
		assertEquals(0f, page.getTranslationX(), 0.01f);
		// close on a closed menu must change nothing, so the toggle after it opens the menu again.
		exec("SlideMenu", "close");
		exec("SlideMenu", "toggle");
		slideUntil(true);
		exec("SlideMenu", "close");
		slideUntil(false);

		// The second argument picks the target: 0 runs the script in the menu web view, 1 in the
		// page.
		exec("SlideMenu", "invokeMethod", "refreshMenu()", 0);
		assertEquals("refreshMenu()\n", menu.retrieveJsMessages());
		exec("SlideMenu", "invokeMethod", "refreshList()", 1);
		assertTrue(pageScripts().contains("refreshList()\n"));
	}

	private void touch(int action, float x) {
		long now = SystemClock.uptimeMillis();
		page.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 100, 0));
	}

	@Test
	public void dragFromTheLeftEdgePastTheMiddleOpensTheMenu() throws Exception {
		loadMenu();
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		// A drag from 5 px off the left edge, released at 0.6 of the width, past the middle, opens
		// the menu. One from the right edge back to 0.3 of the width closes it.
		touch(MotionEvent.ACTION_DOWN, 5);
		touch(MotionEvent.ACTION_MOVE, width * 0.6f);
		touch(MotionEvent.ACTION_UP, width * 0.6f);
		slideUntil(true);

		touch(MotionEvent.ACTION_DOWN, width - 5);
		touch(MotionEvent.ACTION_MOVE, width * 0.3f);
		touch(MotionEvent.ACTION_UP, width * 0.3f);
		slideUntil(false);

		// A down at the middle followed straight by an up, with no move, must leave the menu
		// closed. The fixed 300 ms gives any slide thread time to run if one had started.
		touch(MotionEvent.ACTION_DOWN, width * 0.5f);
		touch(MotionEvent.ACTION_UP, width * 0.8f);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(false, activity.isOpen());
	}
}
