/*
 * Stand-in for Apache Cordova 2.x, which no package registry serves: the web view that hosts the
 * page and its bridge to the plugins. The page's JavaScript calls exec(service, action, callbackId,
 * arguments) on _cordovaNative; the plugin table is res/xml/config.xml, each plugin is made the
 * first time the page calls it, and what goes back to the page (plugin results, sendJavascript)
 * waits in a queue that exec and retrieveJsMessages hand over.
 */
package org.apache.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaInterface;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CordovaWebView extends WebView {
	private static final String TAG = "CordovaWebView";
	private Map<String, String> pluginClasses;
	private final Map<String, CordovaPlugin> plugins = new LinkedHashMap<String, CordovaPlugin>();
	private final List<String> jsMessages = new ArrayList<String>();

	public CordovaWebView(Context context) {
		super(context);
		setup();
	}

	public CordovaWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup();
	}

	private void setup() {
		getSettings().setJavaScriptEnabled(true);
		addJavascriptInterface(this, "_cordovaNative");
	}

	/** Loads the page; time is how long the host shows its splash screen meanwhile. */
	public void loadUrl(String url, int time) {
		loadUrl(url);
	}

	/** The page's call of a plugin; answers what is waiting for the page. */
	@JavascriptInterface
	public String exec(String service, String action, String callbackId, String arguments) {
		CallbackContext callbackContext = new CallbackContext(callbackId, this);
		CordovaPlugin plugin = getPlugin(service);
		if (plugin == null) {
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
			return retrieveJsMessages();
		}
		try {
			if (!plugin.execute(action, new JSONArray(arguments), callbackContext)) {
				callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
			}
		} catch (JSONException e) {
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
		}
		return retrieveJsMessages();
	}

	/** Hands the page the statements that wait for it, one a line, and empties the queue. */
	@JavascriptInterface
	public String retrieveJsMessages() {
		synchronized (jsMessages) {
			StringBuilder messages = new StringBuilder();
			for (String message : jsMessages) {
				messages.append(message).append('\n');
			}
			jsMessages.clear();
			return messages.toString();
		}
	}

	public void sendJavascript(String statement) {
		synchronized (jsMessages) {
			jsMessages.add(statement);
		}
	}

	public void sendPluginResult(PluginResult result, String callbackId) {
		boolean noResult = result.getStatus() == PluginResult.Status.NO_RESULT.ordinal();
		if (noResult && result.getKeepCallback()) {
			return;
		}
		boolean success = noResult || result.getStatus() == PluginResult.Status.OK.ordinal();
		sendJavascript("cordova.callbackFromNative(" + JSONObject.quote(callbackId) + "," + success + ","
				+ result.getStatus() + "," + result.getMessage() + "," + result.getKeepCallback() + ");");
	}

	private synchronized CordovaPlugin getPlugin(String service) {
		CordovaPlugin plugin = plugins.get(service);
		if (plugin != null) {
			return plugin;
		}
		String className = pluginTable().get(service);
		if (className == null) {
			Log.e(TAG, "No plugin named " + service + " in config.xml");
			return null;
		}
		try {
			plugin = (CordovaPlugin) Class.forName(className).newInstance();
		} catch (Exception e) {
			Log.e(TAG, "Cannot make plugin " + className, e);
			return null;
		}
		plugin.initialize((CordovaInterface) getContext(), this);
		plugins.put(service, plugin);
		return plugin;
	}

	private Map<String, String> pluginTable() {
		if (pluginClasses == null) {
			pluginClasses = new HashMap<String, String>();
			int id = getResources().getIdentifier("config", "xml", getContext().getPackageName());
			XmlResourceParser xml = getResources().getXml(id);
			try {
				for (int event = xml.getEventType(); event != XmlResourceParser.END_DOCUMENT; event = xml.next()) {
					if (event == XmlResourceParser.START_TAG && "plugin".equals(xml.getName())) {
						pluginClasses.put(xml.getAttributeValue(null, "name"), xml.getAttributeValue(null, "value"));
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "Cannot read config.xml", e);
			} finally {
				xml.close();
			}
		}
		return pluginClasses;
	}

	/** The page is being replaced: each plugin made so far is reset. */
	public synchronized void onReset() {
		for (CordovaPlugin plugin : plugins.values()) {
			plugin.onReset();
		}
	}

	/** The view goes away: each plugin made so far ends. */
	public synchronized void handleDestroy() {
		for (CordovaPlugin plugin : plugins.values()) {
			plugin.onDestroy();
		}
		plugins.clear();
	}
}
