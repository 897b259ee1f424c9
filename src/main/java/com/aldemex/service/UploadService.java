/*
 * IntentService that uploads saved SMS records on its worker thread. It selects sms_table rows
 * with ifOnline 'on' that either already have a send result in isSucc or have had none for over an
 * hour. Each row is POSTed as JSON to serverUrl + formSubmit. A reply whose status is "0" deletes
 * that row through deleteSmsByTele, while any other reply leaves the row for a later run. The db
 * field opened in onHandleIntent is shared with deleteSmsByTele and closed in the finally block.
 */
package com.aldemex.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.aldemex.util.DBHelper;
import com.aldemex.util.HttpsClient;

import org.json.JSONObject;

public class UploadService extends IntentService {
	private final String serverUrl = "https://crm.example/unieapServices/mobileApp/";
	private final String formSubmit = "sendMessageSave";
	/**
	 * These are fields rather than locals because deleteSmsByTele runs statements through db. They
	 * are usable only while onHandleIntent is running.
	 */
	private DBHelper dbHelper = null;
	private SQLiteDatabase db = null;
	private Cursor cur = null;

	public UploadService() {
		super("UploadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Log.e("********url**********", serverUrl + formSubmit);
		// 上传已有发送结果的短信，以及保存超过1小时仍无发送结果的短信
		String sql = null;
		HttpsClient httpsClient = null;
		JSONObject object = null;
		String isSucc = null;
		String account = null;
		String content = null;
		String saveDate = null;
		String tele = null;
		String orderId = null;
		String roomName = null;
		String roomId = null;
		String cellId = null;
		String buildId = null;
		String proId = null;
		String sendType = null;
		String telBelong = null;
		String saveType = null;
		String messageId = null;
		try {
			dbHelper = new DBHelper(this);
			db = dbHelper.getWritableDatabase();
			// A row saved at 10:00 local time with an empty isSucc is picked up only after 11:00,
			// while a row with any isSucc value is picked up at once.
			sql = "select account,content,tele,isSucc,orderId,roomName, roomId,cellId,buildId,proId,sendType,telBelong,saveType,saveDate,messageId  from sms_table where ((isSucc != '') or ((isSucc == '') and (datetime(saveDate) < datetime('now','localtime','-1 hour')))) and ifOnline = 'on'";
			cur = db.rawQuery(sql, null);
			while (cur.moveToNext()) {
				object = new JSONObject();
				isSucc = cur.getString(cur.getColumnIndex("isSucc"));
				Log.e("*****isSucc*******", isSucc);
				account = cur.getString(cur.getColumnIndex("account"));
				saveDate = cur.getString(cur.getColumnIndex("saveDate"));
				tele = cur.getString(cur.getColumnIndex("tele"));
				content = cur.getString(cur.getColumnIndex("content"));
				orderId = cur.getString(cur.getColumnIndex("orderId"));
				roomName = cur.getString(cur.getColumnIndex("roomName"));
				roomId = cur.getString(cur.getColumnIndex("roomId"));
				cellId = cur.getString(cur.getColumnIndex("cellId"));
				buildId = cur.getString(cur.getColumnIndex("buildId"));
				proId = cur.getString(cur.getColumnIndex("proId"));
				sendType = cur.getString(cur.getColumnIndex("sendType"));
				telBelong = cur.getString(cur.getColumnIndex("telBelong"));
				saveType = cur.getString(cur.getColumnIndex("saveType"));
				messageId = cur.getString(cur.getColumnIndex("messageId"));

				Log.e("*******account********", account);
				Log.e("*******content********", content);
				Log.e("*******tele********", tele);
				Log.e("*******orderId********", orderId);
				Log.e("*******roomName********", roomName);
				Log.e("*******roomId********", roomId);
				Log.e("*******cellId********", cellId);
				Log.e("*******buildId********", buildId);
				Log.e("*******proId********", proId);
				Log.e("*******sendType********", sendType);
				Log.e("*******telBelong********", telBelong);
				Log.e("*******saveType********", saveType);
				Log.e("*******messageId********", messageId);

				object.put("account", account);
				object.put("content", content);
				object.put("tele", tele);
				object.put("isSucc", isSucc);
				object.put("orderId", orderId);
				object.put("roomName", roomName);
				object.put("roomId", roomId);
				object.put("cellId", cellId);
				object.put("buildId", buildId);
				object.put("proId", proId);
				object.put("sendType", sendType);
				object.put("telBelong", telBelong);
				object.put("saveType", saveType);
				object.put("messageId", messageId);
				// A new client is built for each row, and rows are sent one at a time in cursor
				// order.
				httpsClient = new HttpsClient(serverUrl + formSubmit);
				Log.e("******object********", object.toString());
				String result = httpsClient.requestHttp(
						getApplicationContext(), object.toString(), "POST");
				Log.e("******uploadResult******", result);
				// A null response skips the row, so it stays in the table and is retried on the
				// next start.
				if (result != null) {
					try {
						JSONObject resultjson = new JSONObject(result);
						String status = resultjson.getString("status");
						// 成功的情况 只有成功的时候才删除，失败的还存在
						if ("0".equals(status)) {
							// The row is matched by orderId, content and saveDate, so every row
							// sharing those three values is deleted together.
							deleteSmsByTele(orderId, content, saveDate);
						}
					} catch (Exception e) {
						// A reply that is not JSON or has no status is logged, the row is kept,
						// and the loop moves on.
						Log.e("UploadService", "结果转换JSON出错-" + result, e);
					}
				}
			}
		} catch (Exception e) {
			// Any other exception, for example a null column value passed to Log.e, ends the loop,
			// and the remaining rows wait for the next start.
			Log.e("UploadService", "后台提交错误.", e);
		} finally {
			// The cursor is closed before the database and then the helper, because the cursor
			// reads from that open database.
			if (cur != null)
				cur.close();
			if (db != null)
				db.close();
			if (dbHelper != null)
				dbHelper.close();
		}

	}

	/**
	 * 根据工单号、短信内容和保存时间删除短信记录
	 */
	public void deleteSmsByTele(String orderId, String content, String sendate) {
		// Errors are logged and swallowed, so a failed delete keeps the row and the same SMS is
		// uploaded again on a later run.
		try {
			String sql = "delete from sms_table where orderId=? and content=? and saveDate=? ";
			// This relies on db still being open, so the method works only when called from within
			// the upload loop.
			db.execSQL(sql, new String[] { orderId, content, sendate });
		} catch (Exception e) {
			Log.e("UploadService", "后台提交错误.", e);
		}
	}
}
