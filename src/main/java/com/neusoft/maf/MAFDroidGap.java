/*
 * A Cordova activity that hosts a main web view and an optional slide-in menu web view, both from
 * the activity_maf layout. loadUrl sets up the main view; loadSlideMenuUrl inflates the menu and
 * puts the drag listener on the main view, so it should come after loadUrl. Dragging from the left
 * edge shifts the main view right, and on release showMenu or hideMenu finish the slide on a
 * worker thread that posts each step to mHandler. nowPositionX and mMenuShowing are shared by the
 * listener, those threads and isOpen.
 */
package com.neusoft.maf;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.webkit.WebSettings;

import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.animation.AnimatorProxy;

import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;
import org.apache.cordova.DroidGap;
import org.apache.cordova.IceCreamCordovaWebViewClient;

public class MAFDroidGap extends DroidGap {

	/**
	 * Created in onCreate on the UI thread, so slide steps posted from worker threads run there.
	 */
	private Handler mHandler;
	private boolean mMenuShowing = false;

	/** 滑动时间 */
	private int translationTime = 200;

	/** 休眠时间 */
	private int sleepTime = 20;

	/** 滑动步数 */
	private float translationStep = translationTime / sleepTime;

	/** 滑动速度 */
	private float translationSpeed;

	protected CordovaWebView slideView;

	/** 最小滑出坐标 */
	private float minPositionX;

	/** 最大滑出坐标 */
	private float maxPositionX;

	private float nowPositionX = 0;

	private int SCREEN_WIDTH;

	private float SCREEN_DENSITY;

	/**
	 * Only appView is translated; slideView itself is never moved.
	 */
	@SuppressLint("NewApi")
	private void setTranslateX(float targetX) {
		ViewHelper.setTranslationX(appView, targetX);
		if (AnimatorProxy.NEEDS_PROXY) {
			// TODO:监听滑动事件
		}

	}

	public static enum SlideMenu {
		LEFT, MAIN;
	}

	// 用于更新视图的Runnable，屏幕类目和卡片的左右切换
	private Runnable runnableSliding = new Runnable() {
		public void run() {
			// 设置主视图位置
			setTranslateX(nowPositionX);
		}
	};

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maf);

		// Example for a 720 px wide screen at density 1.5: minPositionX = 93, maxPositionX = 627,
		// translationStep = 200 / 20 = 10, so translationSpeed = 62.7 px and a full open takes 10
		// steps of 20 ms.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// 屏幕宽度（像素）
		SCREEN_WIDTH = metric.widthPixels;
		// 屏幕密度（0.75 / 1.0 / 1.5）
		SCREEN_DENSITY = metric.density;

		// 最小滑出坐标
		minPositionX = 62 * SCREEN_DENSITY;

		// 最大滑出坐标
		maxPositionX = SCREEN_WIDTH - minPositionX;

		// 滑动速度，就是每次滑动多少像素
		translationSpeed = (SCREEN_WIDTH - minPositionX) / translationStep;
		mHandler = new Handler();
	}

	@Override
	public void onDestroy() {
		// The menu web view exists only after loadSlideMenuUrl, hence the null check.
		if (this.slideView != null) {
			this.slideView.handleDestroy();
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) // 竖屏
		{
			Log.d(TAG, "现在是竖屏状态");
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) // 横屏
		{
			Log.d(TAG, "现在是横屏状态");
		}
	}

	/**
	 * Load the url into the webview.
	 * 
	 * @param url
	 * @param time
	 *            The number of ms to wait before loading webview
	 */
	@Override
	public void loadUrl(String url, int time) {
		// Uses the web view declared in the layout instead of creating one; splashscreen defaults
		// to 0 when the property is absent.
		this.appView = (CordovaWebView) findViewById(R.id.mainWebview);
		configView(this.appView);
		// Init webview
		splashscreenTime = time;
		splashscreen = this.getIntegerProperty("splashscreen", 0);
		showSplashScreen(splashscreenTime);
		this.appView.loadUrl(url, time);
	}

	public void loadSlideMenuUrl(String url) {
		ViewStub viewStub = (ViewStub) findViewById(R.id.menu_viewstub);
		viewStub.inflate();
		this.slideView = (CordovaWebView) findViewById(R.id.slideWebview);
		if (this.appView != null) {
			this.appView.setOnTouchListener(new SlideTouchListener());
		}
		configView(this.slideView);
		this.slideView.loadUrl(url);
	}

	public void sendJavaScript(String statement, SlideMenu menu) {
		CordovaWebView webView;
		// LEFT targets the menu web view; any other value targets the main one.
		if (menu.equals(SlideMenu.LEFT)) {
			webView = this.slideView;
		} else {
			webView = this.appView;
		}
		webView.sendJavascript(statement);
	}

	@SuppressWarnings("deprecation")
	private void configView(CordovaWebView webView) {
		CordovaWebViewClient cwv;
		// API level 11 and above get the IceCream client, older devices the base client; each
		// client and the view are linked both ways.
		if (android.os.Build.VERSION.SDK_INT < 11) {
			cwv = new CordovaWebViewClient(this, webView);
		} else {
			cwv = new IceCreamCordovaWebViewClient(this, webView);
		}
		CordovaChromeClient ccc = new CordovaChromeClient(this, webView);
		webView.setWebViewClient(cwv);
		webView.setWebChromeClient(ccc);
		cwv.setWebView(webView);
		ccc.setWebView(webView);
		webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
	}

	public boolean isOpen() {
		return mMenuShowing;
	}

	/**
	 * Steps nowPositionX up by translationSpeed every sleepTime ms, clamping so the last step
	 * lands exactly on maxPositionX; mMenuShowing turns true only once the end is reached.
	 */
	public void showMenu() {
		new Thread() {
			public void run() {
				while (true) {
					if (nowPositionX < maxPositionX) {
						nowPositionX += translationSpeed;
						if (nowPositionX > maxPositionX) {
							nowPositionX = maxPositionX;
						}
						mHandler.post(runnableSliding);
					} else {
						break;
					}
					try {
						Thread.sleep(sleepTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				mMenuShowing = true;
			}
		}.start();
	}

	/**
	 * Mirror of showMenu toward 0; when already at 0 the loop exits at once and only mMenuShowing
	 * is cleared.
	 */
	public void hideMenu() {
		new Thread() {
			public void run() {
				while (true) {
					if (nowPositionX > 0) {
						nowPositionX -= translationSpeed;
						if (nowPositionX < 0) {
							nowPositionX = 0;
						}
						mHandler.post(runnableSliding);
					} else {
						break;
					}
					try {
						Thread.sleep(sleepTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				mMenuShowing = false;
			}
		}.start();
	}

	class SlideTouchListener implements View.OnTouchListener {
		private boolean moveable = false;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A drag may start only in the left strip narrower than minPositionX or, while
				// open, on the part of the main view still showing past maxPositionX.
				if (event.getRawX() < minPositionX
						|| (mMenuShowing && event.getRawX() > maxPositionX)) {
					if (slideView.getVisibility() == View.GONE) {
						slideView.setVisibility(View.VISIBLE);
					}
					moveable = true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (moveable) {
					// Shifts the finger position left by half the edge strip and applies it only
					// while the result stays between 0 and maxPositionX.
					if (event.getRawX() > minPositionX / 2
							&& (event.getRawX() - minPositionX / 2) < maxPositionX) {
						setTranslateX(event.getRawX() - minPositionX / 2);
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (moveable) {
					// Continues the animation from where the drag left the view; releasing left of
					// mid-screen closes the menu, otherwise it opens.
					nowPositionX = ViewHelper.getTranslationX(appView);
					if (event.getRawX() < SCREEN_WIDTH / 2) {
						hideMenu();
					} else {
						showMenu();
					}
				}
				moveable = false;
				break;
			}
			// Returning false lets the web view handle the touch as well.
			return false;
		}

	}
}
