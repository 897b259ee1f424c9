package com.aldemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.aldemex.activity.MainActivity;
import com.aldemex.util.DBHelper;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONTokener;
import org.junit.Before;
import org.robolectric.Robolectric;

/** Launches the app and calls its plugins the way the page's JavaScript does. */
public abstract class PageTestBase {
	/**
	 * One queued page line per result, as
	 * cordova.callbackFromNative("id",success,status,message,keepCallback). Group 1 is the
	 * callback id, 3 the status and 4 the message JSON.
	 */
	private static final Pattern CALLBACK = Pattern
			.compile("cordova\\.callbackFromNative\\(\"(.*?)\",(true|false),(\\d+),(.*),(true|false)\\);");

	protected MainActivity activity;
	protected CordovaWebView page;
	/**
	 * Keeps ids unique within a test, e.g. DBOperatPlugin1, then DBOperatPlugin2.
	 */
	private int callbackCount;
	/** What reached the page and was not read yet. */
	private final StringBuilder pending = new StringBuilder();

	@Before
	public void launch() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		page = (CordovaWebView) activity.findViewById(R.id.mainWebview);
		// Drains and drops what launching queued, so results start from an empty queue.
		page.retrieveJsMessages();
	}

	/** Calls service.action with the arguments; answers the id of the call's callback. */
	protected String exec(String service, String action, Object... args) {
		String callbackId = service + (++callbackCount);
		// Results produced while exec runs come back from it, so they are kept with the rest.
		pending.append(page.exec(service, action, callbackId, new JSONArray(Arrays.asList(args)).toString()));
		return callbackId;
	}

	/** The next result that reached the page for callbackId: {status, message}, or null. */
	protected Object[] result(String callbackId) throws JSONException {
		pending.append(page.retrieveJsMessages());
		// Each queued message is expected on its own line.
		for (String line : pending.toString().split("\n")) {
			Matcher m = CALLBACK.matcher(line);
			if (m.matches() && m.group(1).equals(callbackId)) {
				int start = pending.indexOf(line);
				// The +1 also removes the line's newline. Only this first match goes, so a later
				// result for the same id waits for the next call.
				pending.delete(start, start + line.length() + 1);
				// JSONTokener gives a String, JSONObject, JSONArray, number or boolean, depending
				// on the message.
				return new Object[] { Integer.parseInt(m.group(3)), new JSONTokener(m.group(4)).nextValue() };
			}
		}
		return null;
	}

	/** The message of the call's successful result. */
	protected Object call(String service, String action, Object... args) throws JSONException {
		Object[] r = result(exec(service, action, args));
		assertTrue(service + "." + action + " sent no result", r != null);
		// Status 1 is Cordova's OK.
		assertTrue(service + "." + action + " failed: " + r[1], ((Integer) r[0]) == 1);
		return r[1];
	}

	/** All that reached the page and was not read as a result yet. */
	protected String pageScripts() {
		pending.append(page.retrieveJsMessages());
		return pending.toString();
	}

	/** The offline download that the server hands a logged-in engineer (download.json). */
	protected JSONArray downloadRecord() throws JSONException {
		InputStream in = getClass().getResourceAsStream("/download.json");
		// "\\A" makes Scanner return the whole file as one token. download.json must be on the
		// test classpath.
		return new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
	}

	protected void download() throws JSONException {
		assertEquals("true", call("DBOperatPlugin", "insertLocalAction", downloadRecord()));
	}

	/** The first column of the first row, or null when there is none. */
	protected String queryOne(String sql, String... args) {
		// A fresh helper per query, closed afterwards, so each query sees what the plugin wrote.
		SQLiteDatabase db = new DBHelper(activity).getReadableDatabase();
		Cursor cur = db.rawQuery(sql, args);
		String value = cur.moveToFirst() ? cur.getString(0) : null;
		cur.close();
		db.close();
		return value;
	}
}
