/*
 * Stand-in for Apache Cordova 2.x, which no package registry serves: one answer to a plugin call.
 * The status's ordinal is the number the page's cordova.js reads.
 */
package org.apache.cordova.api;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginResult {
	private final int status;
	private final String message;
	private boolean keepCallback = false;

	public enum Status {
		NO_RESULT, OK, CLASS_NOT_FOUND_EXCEPTION, ILLEGAL_ACCESS_EXCEPTION, INSTANTIATION_EXCEPTION,
		MALFORMED_URL_EXCEPTION, IO_EXCEPTION, INVALID_ACTION, JSON_EXCEPTION, ERROR
	}

	public PluginResult(Status status) {
		this(status, (String) null);
	}

	public PluginResult(Status status, String message) {
		this.status = status.ordinal();
		this.message = message == null ? "null" : JSONObject.quote(message);
	}

	public PluginResult(Status status, JSONObject message) {
		this.status = status.ordinal();
		this.message = message.toString();
	}

	public PluginResult(Status status, JSONArray message) {
		this.status = status.ordinal();
		this.message = message.toString();
	}

	public void setKeepCallback(boolean keepCallback) {
		this.keepCallback = keepCallback;
	}

	public boolean getKeepCallback() {
		return keepCallback;
	}

	public int getStatus() {
		return status;
	}

	/** The message as JSON text. */
	public String getMessage() {
		return message;
	}
}
