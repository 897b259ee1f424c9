/*
 * Starts the application process and initializes the JPush push service with debug logging on,
 * before any activity is created.
 */
package com.aldemex.activity;

import android.app.Application;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

public class AldemexApplication extends Application {
    private static final String TAG = "AldemexApplication";

    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        super.onCreate();
        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);
    }

}
