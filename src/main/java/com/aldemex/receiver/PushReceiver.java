/*
 * Handles JPush broadcasts. Registration-ID broadcasts are ignored, and notification-received or
 * notification-opened broadcasts are only logged. A custom message's body is parsed with Gson into
 * a PushOrderVo, and its requestType chooses the notification text and a "notify_flag" extra. That
 * extra goes on an intent that reopens MainActivity, wrapped in a PendingIntent and posted as a
 * sound-playing notification that dismisses itself when tapped.
 */
package com.aldemex.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.aldemex.R;
import com.aldemex.activity.MainActivity;
import com.aldemex.vo.PushOrderVo;

public class PushReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Log.e("******PushReceiver******", "onReceive - " + intent.getAction());

		// 注册ID广播不做处理
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			return;
		}
		if (JPushInterface.ACTION_MESSAGE_RECEIVED
				.equals(intent.getAction())) {
			String msgContent = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			Log.e("******PushReceiver******", "收到了自定义消息。消息内容是："
					+ msgContent);
			// 自定义消息不会展示在通知栏，完全要开发者写代码去处理
			Gson gson = new Gson();
			// The message body must be JSON that maps to PushOrderVo; its requestType drives every
			// branch below.
			PushOrderVo pu = gson.fromJson(msgContent, PushOrderVo.class);
			String requestType = pu.getRequestType();
			// A requestType outside "0" to "6", such as "7", leaves this text empty and adds no
			// notify_flag, but a notification is still posted.
			String notify = "";
			try {
				NotificationManager myNM = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				Notification myNotify = new Notification();
				myNotify.icon = R.drawable.ic_launcher;
				myNotify.tickerText = "消息通知";
				myNotify.defaults = Notification.DEFAULT_SOUND;
				myNotify.audioStreamType = Notification.STREAM_DEFAULT;
				// FLAG_AUTO_CANCEL removes the notification once the user taps it.
				myNotify.flags = Notification.FLAG_AUTO_CANCEL;

				Intent i = new Intent(context, MainActivity.class);
				// SINGLE_TOP lets a MainActivity already on top receive this intent through
				// onNewIntent instead of being stacked again.
				i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				if (requestType.equals("0")) {
					notify = "您已收到工单超时30天提醒，请点击查看。";
					i.putExtra("notify_flag", "outTime");
				} else if (requestType.equals("1")) { // 到时提醒
					notify = "您已收到工单到时提醒，请点击查看。";
					i.putExtra("notify_flag", "arrivalTime");
				} else if (requestType.equals("2")) {
					notify = "您已收到工单到货提醒，请点击查看。";
					i.putExtra("notify_flag", "goodsArrival");
				} else if (requestType.equals("3")) { // 新工单分配
					notify = "您已收到新工单提醒，请点击查看。";
					i.putExtra("notify_flag", "newOrder");
				} else if (requestType.equals("4")) { // 关怀客户
					notify = "您已收到客户关怀提醒，请点击查看。";
					i.putExtra("notify_flag", "careCust");
				} else if (requestType.equals("5")) { // 大使处理结束的工单
					notify = "您已收到客户大使处理结束的工单的提醒，请点击查看。";
					i.putExtra("notify_flag", "finish");
				} else if (requestType.equals("6")) { // 超时60天
					notify = "您已收到工单超时60天提醒，请点击查看。";
					i.putExtra("notify_flag", "outTimeMore");
				}
				// Request code 0 with FLAG_UPDATE_CURRENT makes all these notifications share one
				// PendingIntent, so the newest message's notify_flag replaces any earlier one.
				PendingIntent pi = PendingIntent.getActivity(context, 0, i,
						PendingIntent.FLAG_UPDATE_CURRENT);
				myNotify.setLatestEventInfo(context, "消息通知", notify, pi);
				// The notification id is a fixed resource id, so each new message replaces the
				// previous notification instead of adding another.
				myNM.notify(R.drawable.notification, myNotify);
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("******PushReceiver******", e.getMessage());
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			Log.e("******PushReceiver******", "收到了通知");
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			Log.e("******PushReceiver******", "用户点击打开了通知");
		} else {
			Log.e("******PushReceiver******",
					"Unhandled intent - " + intent.getAction());
		}
	}

}
