/*
 * Stand-in for Apache Cordova 2.x, which no package registry serves: the way back to the page for
 * one call. Once a result without keepCallback has been sent, later ones are dropped.
 */
package org.apache.cordova.api;

import android.util.Log;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONObject;

public class CallbackContext {
	private final String callbackId;
	private final CordovaWebView webView;
	private boolean finished;

	public CallbackContext(String callbackId, CordovaWebView webView) {
		this.callbackId = callbackId;
		this.webView = webView;
	}

	public void sendPluginResult(PluginResult pluginResult) {
		synchronized (this) {
			if (finished) {
				Log.w("CallbackContext", "Attempted to send a second callback for ID: " + callbackId);
				return;
			}
			finished = !pluginResult.getKeepCallback();
		}
		webView.sendPluginResult(pluginResult, callbackId);
	}

	public void success() {
		sendPluginResult(new PluginResult(PluginResult.Status.OK));
	}

	public void success(String message) {
		sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
	}

	public void success(JSONObject message) {
		sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
	}

	public void success(JSONArray message) {
		sendPluginResult(new PluginResult(PluginResult.Status.OK, message));
	}

	public void error(String message) {
		sendPluginResult(new PluginResult(PluginResult.Status.ERROR, message));
	}
}
