/*
 * Stand-in for Apache Cordova 2.x, which no package registry serves: the arguments that the page
 * passed to a plugin call, read by position.
 */
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaArgs {
	private final JSONArray baseArgs;

	public CordovaArgs(JSONArray args) {
		this.baseArgs = args;
	}

	public String getString(int index) throws JSONException {
		return baseArgs.getString(index);
	}

	public int getInt(int index) throws JSONException {
		return baseArgs.getInt(index);
	}
}
