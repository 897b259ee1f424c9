/*
 * Holds process-wide settings as static fields: server and download addresses, notification and
 * order values, broadcast action names and save keys.
 */
package com.aldemex.util;

public class ClientConstants {
	
	public static int NOTIFICATION_ID=1;
	/** 定单超时时间 */
	public static int ORDER_TIME=-2;
	public static final String serverURL = "http://crm-server.example/unieapServices/aldemexApp/";
	
	public static int PUSH_ORDER_CNT=1;

	/**
	 * Non-final fields such as this one, UPDATE_FLAG and mSavePath can be reassigned at run time,
	 * and every caller sees the change. mSavePath starts as null.
	 */
	public static String CHECKAPPUPD_URL = "";
	
	public static final String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
	public static final String SENT_SMS_ACTION = "SENT_SMS_ACTION";
	public static String DOWNLOAD_NAME = "aldemex.apk";

	public static String DOWNLOAD_URL = "https://crm-server.example/unsecure/AppUpdateCtrl!downApp.go?appName=aldemex.apk";	

	
	public static String UPDATE_FLAG = "";
	public static final String saveCacheOrder ="cacheOrderSave";
	public static final String saveSmsUrl ="sendMessageSave";
	
	public static String mSavePath;
	
}
