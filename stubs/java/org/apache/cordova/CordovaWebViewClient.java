/*
 * Stand-in for Apache Cordova 2.x, which no package registry serves: the web view client that tells
 * the plugins when the page is replaced.
 */
package org.apache.cordova;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.apache.cordova.api.CordovaInterface;

public class CordovaWebViewClient extends WebViewClient {
	protected CordovaWebView appView;

	public CordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
		this.appView = view;
	}

	public void setWebView(CordovaWebView view) {
		this.appView = view;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		appView.onReset();
	}
}
