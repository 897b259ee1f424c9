/*
 * Stand-in for Apache Cordova 2.x, which no package registry serves: what a plugin may ask of the
 * activity that hosts it.
 */
package org.apache.cordova.api;

import android.app.Activity;
import android.content.Intent;

public interface CordovaInterface {

	Activity getActivity();

	/** Starts an activity whose result is handed to command.onActivityResult. */
	void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);
}
