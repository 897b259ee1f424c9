/*
 * Cordova plugin that sends a text message and later reports, through a kept callback, whether the
 * send succeeded. execute registers a broadcast receiver on first use and stores its callback in a
 * field. sendSMS numbers the send, maps that number to the callback and attaches it to the
 * sent-status broadcast. The receiver passes each broadcast to updateResult, which answers and
 * forgets that callback. The receiver is unregistered on destroy, on reset and after a success
 * leaves no send pending.
 */
package com.neusoft.maf.plugin;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.apache.cordova.api.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 发送短信接口
 */
public class SendSMS extends CordovaPlugin {

    /**
     * 发送短信广播Action
     */
    private final String SEND_SMS_ACTION = "SEND_SMS_ACTION";

    /**
     * 发送短信方法名称
     */
    private final String SEND_SMS_METHOD = "sendSMS";

    /**
     * 日志标签
     */
    private final String LOG_TAG = SendSMS.class.getName();
    
    /**
     * Callback of the latest execute call; sendSMS reads it, so it must be set before each send.
     */
    CallbackContext context = null;
    
    /**
     * 每次发送的回调，键为发送序号
     */
    private final HashMap<Integer, CallbackContext> contexts = new HashMap<Integer, CallbackContext>();
    
    /**
     * Pre-incremented, so send ids start at 1 and never equal 0, the default updateResult uses
     * when the extra is missing.
     */
    private int sendCount = 0;
    
    
    BroadcastReceiver receiver = null;

    /**
     * 执行方法
     */
    @Override
    public boolean execute(String action, JSONArray args,
            final CallbackContext callbackContext) throws JSONException {
        boolean result = true;
        
        context = callbackContext;

        final IntentFilter intentFilter = new IntentFilter(SEND_SMS_ACTION);
        // Null means unregistered, so a later execute registers a fresh receiver after
        // removeSmsListener has cleared it.
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    updateResult(getResultCode(), intent);
                }
            };

            cordova.getActivity().registerReceiver(receiver, intentFilter);
        }
        

        if (SEND_SMS_METHOD.equals(action)) {
            String phonenumbers = args.getString(0);
            String messageStr = args.getString(1);

            sendSMS(phonenumbers, messageStr);
            
            // NO_RESULT with keepCallback holds the script callback open so updateResult can
            // answer it once the broadcast arrives.
            PluginResult r = new PluginResult(PluginResult.Status.NO_RESULT);
            r.setKeepCallback(true);
            callbackContext.sendPluginResult(r);

          
        } else {
            result = false;// 未定义的操作
        }
    
        return result;
    }

    /**
     * 发送短信接口
     * 
     * @param phonenumbers
     *            手机号码
     * @param msgContent
     *            消息内容
     */
    public synchronized void sendSMS(String phonenumbers, String msgContent) {
        SmsManager sms = SmsManager.getDefault();

        ArrayList<String> msgs = sms.divideMessage(msgContent);

        ArrayList<PendingIntent> msgIntent = new ArrayList<PendingIntent>();
        Intent sendIntent = new Intent(SEND_SMS_ACTION);
        sendIntent.putExtra("sendId", ++sendCount);
        contexts.put(sendCount, context);
        // The send id as request code keeps each PendingIntent distinct, so its sendId extra is
        // not replaced by a later send's.
        PendingIntent mSendPI = PendingIntent.getBroadcast(cordova.getActivity(), sendCount, sendIntent, 0);
        msgIntent.add(mSendPI);

        // A null service centre uses the default one, and null delivery intents mean only the sent
        // status is broadcast.
        sms.sendMultipartTextMessage(phonenumbers, null, msgs, msgIntent, null);
    }

    @Override
    public void onDestroy() {
        removeSmsListener();
    }

    @Override
    public void onReset() {
        removeSmsListener();
    }

    /**
     * 更新发送结果
     * 
     * @param resultCode
     *            结果码
     * @param intent
     *            广播Intent
     */
    private synchronized void updateResult(int resultCode, Intent intent) {
        // Removing the entry means each send id is answered at most once; an unknown id returns
        // null and is ignored.
        CallbackContext context = contexts.remove(intent.getIntExtra("sendId", 0));
        if (context == null) {
            return;
        }

        if (intent.getAction().equals(SEND_SMS_ACTION) && resultCode == Activity.RESULT_OK) {
                context.success();
                if (contexts.isEmpty()) {
                    removeSmsListener();
                }
                Log.d(LOG_TAG, "发送短信成功!");

        } else {
            	context.error("发送短信失败");
                Log.e(LOG_TAG, "发送短息失败，短信错误编码为：" + resultCode);
        }
    }

    private void removeSmsListener() {
        if (receiver != null) {
            try {
                cordova.getActivity().unregisterReceiver(receiver);
                receiver = null;
            } catch (Exception ex) {
                Log.e(LOG_TAG, "移除Sms监听器发生异常: " + ex.getMessage(), ex);
            }
        }
    }
}
