/*
 * Reads the stored download address from the local SQLite database and turns order-process action
 * codes into display text. getUrl opens and closes its own database connection on every call, so
 * the Context kept by the constructor is the only state held; getActionName uses no state at all.
 */
package com.aldemex.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public class AldemexUtil {
	
	private Context mContext;

	public AldemexUtil(Context context){
		mContext=context;
	}
	
	/**
	 * Returns the url column of the first row of apk_url, or an empty string when the table has no
	 * rows. Opening the database through the helper also runs its create or upgrade step when
	 * needed. The cursor, database and helper are all closed before returning, so each call
	 * reopens them.
	 */
	public String getUrl(){
		DBHelper dbHelper = new DBHelper(mContext);
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		String url="";
		Cursor c = db.rawQuery(
				" select url from apk_url  ", new String[] {});
		if (c.moveToNext()) {
			Log.e("1111111111111", "1111111111111");
			url = c.getString(c.getColumnIndex("url"));
			Log.e("***VankeUtil*******url**********", url);
		}
		c.close();
		db.close();
		dbHelper.close();
		return url;
	}
	
	/**
	 * Maps an action code string such as "12" or "35" to its label. Codes 11 to 35 are covered
	 * except 21, and any other code returns an empty string. A null action throws
	 * NullPointerException because equals is called on it.
	 */
	public String getActionName(String action){
		String actionStr = "";
		if (action.equals("11")) {
			actionStr = "任务创建成功，等待工程师接收";
		} else if (action.equals("12")) {
			actionStr = "任务接收";
		} else if (action.equals("13")) {
			actionStr = "任务预约";
		} else if (action.equals("14")) {
			actionStr = "任务上门查看";
		} else if (action.equals("15")) {
			actionStr = "任务实施";
		} else if (action.equals("17")) {
			actionStr = "任务咨询结单";
		} else if (action.equals("16")) {
			actionStr = "任务业主确认满意";
		} else if (action.equals("18")) {
			actionStr = "任务维修结单";
		} else if (action.equals("19")) {
			actionStr = "任务创建成功，等待客户大使处理";
		} else if (action.equals("20")) {
			actionStr = "咨询任务，创建成功后直接结单";
		} else if (action.equals("22")) {
			actionStr = "补充事中照片";
		} else if (action.equals("23")) {
			actionStr = "补充事前照片";
		} else if (action.equals("24")) {
			actionStr = "补充业主满意凭证";
		} else if (action.equals("25")) {
			actionStr = "补充事后照片";
		} else if (action.equals("26")) {
			actionStr = "补充事前、业主满意照片";
		} else if (action.equals("27")) {
			actionStr = "补充事前、事后照片";
		} else if (action.equals("28")) {
			actionStr = "补充业主满意凭证、事后照片";
		} else if (action.equals("29")) {
			actionStr = "补充事前、业主满意凭证、事后照片";
		} else if (action.equals("30")) {
			actionStr = "暂缺业主满意凭证，等待结单";
		} else if (action.equals("31")) {
			actionStr = "投诉单录入处理备注";
		} else if (action.equals("32")) {
			actionStr = "任务投诉结单";
		} else if (action.equals("33")) {
			actionStr = "维修单转投诉处理";
		} else if (action.equals("34")) {
			actionStr = "客户大使处理转至投诉的维修单";
		}else if (action.equals("35")) {
			actionStr = "转至维修继续处理";
		}
		return actionStr;
	}
}
