/*
 * Stand-in for Apache Cordova 2.x, which no package registry serves: the web view client for
 * Android 3.0 and later, which here does what CordovaWebViewClient does.
 */
package org.apache.cordova;

import org.apache.cordova.api.CordovaInterface;

public class IceCreamCordovaWebViewClient extends CordovaWebViewClient {

	public IceCreamCordovaWebViewClient(CordovaInterface cordova, CordovaWebView view) {
		super(cordova, view);
	}
}
