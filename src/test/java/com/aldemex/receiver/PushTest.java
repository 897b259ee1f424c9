/*
 * Exercises the push features. These include the push service state set at application start and
 * the receiver that turns pushed messages into notifications. They also include the JpushPlugin
 * alias flow, with its local table and result callback, and the PushNotification plugin, which
 * relays messages to the page and registers tags and aliases. Broadcasts and alias results are
 * handled on the main looper, so each test idles it before asserting.
 */
package com.aldemex.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.aldemex.PageTestBase;
import com.aldemex.R;
import com.aldemex.activity.MainActivity;
import com.neusoft.maf.plugin.PushNotification;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PushTest extends PageTestBase {

	private void push(String action, String message) {
		// Carries title, message and an empty extras object, with the app's package name as
		// category. After sending, the main looper is idled so registered receivers have run
		// before the caller checks.
		Intent intent = new Intent(action);
		intent.addCategory(activity.getPackageName());
		intent.putExtra(JPushInterface.EXTRA_TITLE, "工单");
		intent.putExtra(JPushInterface.EXTRA_MESSAGE, message);
		intent.putExtra(JPushInterface.EXTRA_EXTRA, "{}");
		activity.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void applicationStartsPushWithNotificationBuilderOne() {
		assertTrue(JPushInterface.isStarted());
		// Builder id 1 must hold the notification icon, auto-cancel and the default sound.
		BasicPushNotificationBuilder builder = JPushInterface.getPushNotificationBuilder(1);
		assertEquals(R.drawable.notification, builder.statusBarDrawable);
		assertEquals(Notification.FLAG_AUTO_CANCEL, builder.notificationFlags);
		assertEquals(Notification.DEFAULT_SOUND, builder.notificationDefaults);
	}

	@Test
	public void pushedMessagePostsNotificationThatOpensItsPage() {
		NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
		// A registration-id broadcast must post nothing; only received messages become
		// notifications.
		push(JPushInterface.ACTION_REGISTRATION_ID, null);
		assertEquals(0, shadowOf(nm).size());

		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"requestType\":\"3\"}");
		// The notification is looked up under the id R.drawable.notification. For requestType 3
		// its text is the new-order reminder, and tapping it opens MainActivity with notify_flag
		// newOrder.
		Notification notification = shadowOf(nm).getNotification(R.drawable.notification);
		assertEquals("您已收到新工单提醒，请点击查看。", shadowOf(notification).getContentText().toString());
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("newOrder", open.getStringExtra("notify_flag"));
	}

	private CordovaPlugin plugin(String service) {
		// Reads the page's private plugins map by reflection, keyed by service name, to reach the
		// live plugin instance.
		Map<String, CordovaPlugin> plugins = ReflectionHelpers.getField(page, "plugins");
		return plugins.get(service);
	}

	private String storedAlias() {
		return queryOne("select account from now_device_id");
	}

	@Test
	public void aliasIsNormalizedSentOnceAndRetriedOnFailure() {
		// AB-12 is lower-cased and its dash turned into an underscore, giving ab_12. That value is
		// both stored in now_device_id and set on the push service.
		exec("JpushPlugin", "set_alias", "AB-12");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ab_12", storedAlias());
		assertEquals("ab_12", JPushInterface.getAlias());

		// The service's alias is changed behind the plugin, then ab-12 is asked for again. The
		// service keeps other, so the plugin does not send an alias whose normalized form equals
		// the one it already recorded.
		JPushInterface.setAliasAndTags(activity, "other", null);
		exec("JpushPlugin", "set_alias", "ab-12");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("other", JPushInterface.getAlias());

		((TagAliasCallback) plugin("JpushPlugin")).gotResult(6002, "cd_34", null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("cd_34", storedAlias());
	}

	@Test
	public void pushNotificationPluginHandsMessagesToThePage() throws Exception {
		// The callback stays open with no immediate answer, so result is null until a message
		// arrives.
		String callback = exec("PushNotification", "registerMsgCallback");
		assertNull(result(callback));
		boolean listens = false;
		// Looks for a registered receiver whose class name starts with PushNotification's, which
		// also matches nested classes such as PushNotification$1. Its filter must carry this app's
		// package as category.
		for (ShadowApplication.Wrapper w : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
			listens |= w.getBroadcastReceiver().getClass().getName().startsWith(PushNotification.class.getName())
					&& w.getIntentFilter().hasCategory(activity.getPackageName());
		}
		assertTrue("the page's receiver takes no message for this app", listens);
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"requestType\":\"1\"}");
		// The page gets title, msg and extras, each the raw string the broadcast carried.
		JSONObject message = (JSONObject) result(callback)[1];
		assertEquals("工单", message.getString("title"));
		assertEquals("{\"requestType\":\"1\"}", message.getString("msg"));
		assertEquals("{}", message.getString("extras"));

		// stopPush answers 1 and also answers the message callback with an empty object. After
		// that, a pushed message leaves the callback with no answer.
		assertEquals(1, result(exec("PushNotification", "stopPush"))[0]);
		assertTrue(JPushInterface.isPushStopped(activity));
		assertEquals("{}", result(callback)[1].toString());
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"requestType\":\"2\"}");
		assertNull(result(callback));

		assertEquals(1, result(exec("PushNotification", "resumePush"))[0]);
		assertEquals(false, JPushInterface.isPushStopped(activity));
	}

	@Test
	public void pushNotificationPluginListensAgainAfterPageChange() throws Exception {
		exec("PushNotification", "registerMsgCallback");
		// After the page starts loading again, the fresh registerMsgCallback is the one that must
		// receive the message.
		shadowOf(page).getWebViewClient().onPageStarted(page, "file:///android_asset/www/index.html", null);
		String callback = exec("PushNotification", "registerMsgCallback");
		push(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"requestType\":\"1\"}");
		assertEquals("{\"requestType\":\"1\"}", ((JSONObject) result(callback)[1]).getString("msg"));
	}

	@Test
	public void pushNotificationPluginRegistersOnlyValidTagsAndAliases() {
		// Tags are split on commas. bad tag! is dropped and the other two are set.
		exec("PushNotification", "registerTags", "维修,bad tag!,b_1");
		assertEquals(new HashSet<String>(Arrays.asList("维修", "b_1")), JPushInterface.getTags());
		// When no valid tag remains, a hint toast is shown instead; an empty list gets a different
		// hint.
		exec("PushNotification", "registerTags", "bad tag!");
		assertEquals(activity.getString(R.string.push_tag_hint), ShadowToast.getTextOfLatestToast());
		exec("PushNotification", "registerTags", "");
		assertEquals(activity.getString(R.string.push_tag_null_hint), ShadowToast.getTextOfLatestToast());

		exec("PushNotification", "registerAlias", "eng-01");
		assertEquals("eng-01", JPushInterface.getAlias());
		// Here a dash is kept, unlike in the JpushPlugin alias. An alias with a space is refused
		// with a hint, and the earlier alias stays set.
		exec("PushNotification", "registerAlias", "eng 01");
		assertEquals(activity.getString(R.string.push_alias_hint), ShadowToast.getTextOfLatestToast());
		assertEquals("eng-01", JPushInterface.getAlias());
	}
}
