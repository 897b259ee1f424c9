/*
 * Lets the web page register the signed-in account as the device's JPush alias through Cordova.
 * execute handles the set_alias action: it makes sure push is running, normalizes the alias and
 * passes it to setAlias. setAlias asks JPush to register the alias only when it differs from the
 * one stored in the now_device_id table. JPush reports back through gotResult: success replaces
 * the stored alias, and failure retries the registration using one static retry counter shared by
 * all instances.
 */
package com.aldemex.plugin;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.aldemex.util.DBHelper;

import java.util.Set;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class JpushPlugin extends CordovaPlugin implements TagAliasCallback {	

	private static final String SET_ALIAS_ACTION = "set_alias";

    @Override 
	public boolean execute(String action, JSONArray args,CallbackContext callbackContext) throws JSONException{
		boolean ret = false;
        // Any other action returns false, which Cordova reports to the page as an invalid action.
        if (SET_ALIAS_ACTION.equals(action)) {
        	if(JPushInterface.isPushStopped(this.cordova.getActivity())) {
        		JPushInterface.resumePush(this.cordova.getActivity());
        	} else {
        		JPushInterface.setDebugMode(true);
        		JPushInterface.init(this.cordova.getActivity());
        	}
			String alias = args.getString(0);
			// Example: "Ab-Cd" becomes "ab_cd".
			alias = alias.replace("-", "_").toLowerCase();
			ret = this.setAlias(alias);
        }
        return ret;
    }
	
	public boolean setAlias(String alias) {
		// Returns true whether or not a registration is started; the outcome arrives later in
		// gotResult.
		boolean ret = true;
		String savedAlias = "";
        DBHelper dbHelper = new DBHelper(this.cordova.getActivity());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // account
        Cursor cur = db.rawQuery(" select account from now_device_id ", new String[]{});
        if (cur.moveToNext()) {
			savedAlias = cur.getString(cur.getColumnIndex("account"));
		}
        cur.close();
        db.close();
        dbHelper.close();
        
		// The stored row is written only on confirmed success in gotResult, so an alias whose
		// registration failed is tried again the next time it is set.
		if(!alias.equals(savedAlias)) {
			JPushInterface.setAlias(this.cordova.getActivity().getApplicationContext(), alias, this);
		}
		return ret;
	}

	/**
	 * Counts consecutive failed retries; being static, it is shared by all plugin instances.
	 */
	private static int cnt = 0;
    public void gotResult(int code, String alias, Set<String> tags) {
        String logs ;
        switch (code) {
        case 0 :
            logs = "Set tag and alias success, alias = "+alias+"; tags = " + tags;
            Log.e("**********aldemex JpushPlugin**************", logs);
            DBHelper dbHelper = new DBHelper(this.cordova.getActivity());
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            // account
            db.execSQL("delete from  now_device_id  ", new String[] {});
            db.execSQL("insert into now_device_id ( account ) values (?) ",
            		new Object[] { alias });
            db.close();
            dbHelper.close();
            cnt = 0;
            break;

        default :
            logs = "Failed with errorCode = " + code +" alias = "+alias+"; tags = " + tags;
            Log.e("**********aldemex JpushPlugin**************", logs);
        	// Each failure schedules the next attempt, up to 30 times. After the 30th, the counter
        	// resets and retrying stops until setAlias is called again.
        	if(cnt < 30) {
                JPushInterface.setAlias(this.cordova.getActivity().getApplicationContext(), alias, this);
        		cnt ++;
        	} else {
        		cnt = 0;
        	}
            break;
        }
	}

}
