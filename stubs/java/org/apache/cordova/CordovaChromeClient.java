/*
 * Stand-in for Apache Cordova 2.x, which no package registry serves: the chrome client of a
 * Cordova web view; the page's alerts and progress keep the WebView's own behaviour.
 */
package org.apache.cordova;

import android.webkit.WebChromeClient;

import org.apache.cordova.api.CordovaInterface;

public class CordovaChromeClient extends WebChromeClient {
	protected CordovaWebView appView;

	public CordovaChromeClient(CordovaInterface cordova, CordovaWebView view) {
		this.appView = view;
	}

	public void setWebView(CordovaWebView view) {
		this.appView = view;
	}
}
