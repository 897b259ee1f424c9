/*
 * Tests the framework plugins through the page bridge by checking the platform state each leaves
 * behind. That state is the requested orientation, shown and dismissed dialogs, posted
 * notifications and their tap intents, toasts, and sent SMS with their result callbacks. One test
 * issues the Notification calls from a separate thread and checks that their UI effects follow
 * call order. The SMS tests play the radio by broadcasting each sent-intent with a chosen result
 * code.
 */
package com.neusoft.maf.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.widget.Toast;

import com.aldemex.PageTestBase;
import com.aldemex.activity.MainActivity;
import com.android.internal.telephony.ISms;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FrameworkPluginsTest extends PageTestBase {

	@Test
	public void deviceSetsOrientationAndAnswersVersion() throws Exception {
		// Each pair is an orientation code sent by the page and the ActivityInfo constant it must
		// request; for example, code 8 must give reverse landscape.
		int[][] cases = { { 0, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE },
				{ 8, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE },
				{ 9, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT }, { 3, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT } };
		for (int[] c : cases) {
			exec("Device", "setOrientation", c[0]);
			assertEquals(c[1], activity.getRequestedOrientation());
		}
		JSONObject version = (JSONObject) call("Device", "getVersion");
		assertEquals(1, version.getInt("versionCode"));
		assertEquals("1.0", version.getString("versionName"));
		assertEquals(7, result(exec("Device", "vibrate"))[0]);
	}

	@Test
	public void notificationShowsAndClosesLoadingAndProgressDialogs() throws Exception {
		call("Notification", "showLoading", "请稍候", "加载中");
		// The latest dialog is read right after each show, so the dialog checked is the one that
		// call created.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		call("Notification", "hideLoading");
		assertFalse(loading.isShowing());

		call("Notification", "showProgress", "上传", "正在上传");
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// The value lands on the dialog that showProgress opened.
		call("Notification", "setProgressValue", 40);
		assertEquals(40, progress.getProgress());
		call("Notification", "hideProgress");
		assertFalse(progress.isShowing());
	}

	@Test
	public void notificationDialogsCalledFromThePageThreadFollowTheCallsOrder() throws Exception {
		// The six calls run off the main thread, as from the page's bridge thread. The main looper
		// is idled only after the thread ends, so every UI action the plugin posted runs
		// afterwards in one batch.
		Thread bridge = new Thread(() -> {
			exec("Notification", "showLoading", "请稍候", "加载中");
			exec("Notification", "showLoading", "请稍候", "保存中");
			exec("Notification", "hideLoading");
			exec("Notification", "showProgress", "上传", "正在上传");
			exec("Notification", "setProgressValue", 40);
			exec("Notification", "hideProgress");
		});
		bridge.start();
		bridge.join();
		shadowOf(Looper.getMainLooper()).idle();
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// The last three dialogs shown are two loading dialogs and the progress dialog. All must
		// end closed with progress at 40, which holds only if the posted actions ran in call
		// order.
		ProgressDialog progress = (ProgressDialog) shown.get(shown.size() - 1);
		assertFalse(shown.get(shown.size() - 3).isShowing());
		assertFalse(shown.get(shown.size() - 2).isShowing());
		assertFalse(progress.isShowing());
		assertEquals(40, progress.getProgress());
	}

	@Test
	public void statusBarNotificationPostsAndClears() throws Exception {
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Each notification's id is its tag's String.hashCode, so order1 and order2 are kept
		// apart. Each has auto-cancel and a tap intent to MainActivity carrying its own tag.
		call("StatusBarNotification", "notify", "order1", "新工单", "请查看", "");
		call("StatusBarNotification", "notify", "order2", "新工单", "请查看", "");
		Notification n = shadowOf(nm).getNotification("order1".hashCode());
		assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("order1", open.getCharSequenceExtra("notificationTag").toString());
		Intent open2 = shadowOf(shadowOf(nm).getNotification("order2".hashCode()).contentIntent).getSavedIntent();
		assertEquals("order2", open2.getCharSequenceExtra("notificationTag").toString());

		call("StatusBarNotification", "clearNotify", "order1");
		// clearNotify removes only its tag's notification, leaving one; clearAllNotify then
		// removes the rest.
		assertNull(shadowOf(nm).getNotification("order1".hashCode()));
		assertEquals(1, shadowOf(nm).size());
		call("StatusBarNotification", "clearAllNotify");
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void statusBarNotificationClearsWhatItDidNotPost() throws Exception {
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// A notification posted directly, not through the plugin, is cleared too, so
		// clearAllNotify clears the app's notifications rather than only the plugin's ids.
		nm.notify(7, new Notification());
		call("StatusBarNotification", "clearAllNotify");
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void toastShowsAtThePositionAndHides() throws Exception {
		// Position codes 0, 1 and 2 must give top, center and bottom; top and bottom are also
		// centered horizontally.
		int[][] cases = { { 0, Gravity.TOP | Gravity.CENTER_HORIZONTAL }, { 1, Gravity.CENTER },
				{ 2, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL } };
		for (int[] c : cases) {
			call("ToastUtil", "showToast", "已保存", Toast.LENGTH_SHORT, c[0]);
			assertEquals("已保存", ShadowToast.getTextOfLatestToast());
			assertEquals(c[1], ShadowToast.getLatestToast().getGravity());
		}
		Toast shown = ShadowToast.getLatestToast();
		// hideToast must cancel the toast shown last.
		call("ToastUtil", "hideToast", "", 0, 0);
		assertTrue(shadowOf(shown).isCancelled());
	}

	/** Sends an SMS through the plugin; answers the message's sent-intent. */
	private Intent sendSms(String to) throws Exception {
		// the phone's SMS service, which SmsManager asks for the subscription to send on
		ReflectionHelpers.setStaticField(TelephonyManager.class, "sServiceHandleCacheEnabled", true);
		ReflectionHelpers.setStaticField(TelephonyManager.class, "sISms", new ISms.Default());
		exec("SendSMS", "sendSMS", to, "您好，维修人员将于明天上午上门。");
		// The text goes out as a multipart message, and joining the parts must give back the whole
		// text. The first part's sent PendingIntent is unwrapped to the intent it would fire.
		ShadowSmsManager.TextMultipartParams sent = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
		assertEquals(to, sent.getDestinationAddress());
		assertEquals("您好，维修人员将于明天上午上门。", String.join("", sent.getParts()));
		return shadowOf(sent.getSentIntents().get(0)).getSavedIntent();
	}

	/** The radio reports how sending went, as the sent-intent's result code. */
	private String radioReports(Intent sent, int resultCode, String callback) throws Exception {
		assertNull(result(callback));
		// Fires the sent-intent as an ordered broadcast whose initial result code is the one
		// chosen. Idling the looper then lets the plugin's receiver run and answer.
		activity.sendOrderedBroadcast(sent, null, null, null, resultCode, null, null);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Object[] r = result(callback);
		// Joins the callback's two elements; for example, success gives 1:null and a generic
		// failure gives 9 followed by the error text.
		return r[0] + ":" + r[1];
	}

	private String sendSms(int resultCode) throws Exception {
		// A single send is expected to answer on callback SendSMS1.
		return radioReports(sendSms("10086"), resultCode, "SendSMS1");
	}

	@Test
	public void sendSmsAnswersEachOfTwoMessagesSentAtOnce() throws Exception {
		// Both messages are sent before either is reported, so each report must reach its own
		// message's callback: SendSMS1 for the first, SendSMS2 for the second.
		Intent first = sendSms("10086");
		Intent second = sendSms("10010");
		assertEquals("1:null", radioReports(first, Activity.RESULT_OK, "SendSMS1"));
		assertEquals("9:发送短信失败", radioReports(second, SmsManager.RESULT_ERROR_GENERIC_FAILURE, "SendSMS2"));
	}

	@Test
	public void sendSmsAnswersSuccessWhenTheRadioSentIt() throws Exception {
		assertEquals("1:null", sendSms(Activity.RESULT_OK));
	}

	@Test
	public void sendSmsAnswersErrorWhenSendingFailed() throws Exception {
		assertEquals("9:发送短信失败", sendSms(SmsManager.RESULT_ERROR_GENERIC_FAILURE));
	}
}
