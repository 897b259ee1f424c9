/*
 * Stand-in for Apache Cordova 2.x, which no package registry serves: the base of every plugin that
 * the plugin table (res/xml/config.xml) names.
 */
package org.apache.cordova.api;

import android.content.Intent;

import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class CordovaPlugin {
	public CordovaWebView webView;
	public CordovaInterface cordova;

	/** Called once, when the page first calls this plugin. */
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		this.cordova = cordova;
		this.webView = webView;
	}

	/** Runs an action; false tells the page that the action is unknown. */
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
		return execute(action, new CordovaArgs(args), callbackContext);
	}

	public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
		return false;
	}

	/** The web view is being destroyed. */
	public void onDestroy() {
	}

	/** The web view is loading another page. */
	public void onReset() {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
	}
}
