package com.aldemex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.aldemex.PageTestBase;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModelPluginTest extends PageTestBase {

	private JSONObject connection(NetworkInfo network) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(network);
		return (JSONObject) call("ModelPlugin", "is_connect");
	}

	@Test
	public void isConnectTellsTheNetworkType() throws Exception {
		assertEquals("{\"isConn\":true,\"NetType\":\"wifi\"}", connection(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)).toString());
		assertEquals("{\"isConn\":true,\"NetType\":\"gNet\"}", connection(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true)).toString());
		assertEquals("{\"isConn\":false,\"NetType\":\"\"}", connection(null).toString());
	}

	@Test
	public void callAndMessageOpenTheDialerAndMessenger() {
		exec("ModelPlugin", "call_tel", "10086");
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());

		exec("ModelPlugin", "send_msg", "10086", "明天上午上门", "off");
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:10086", sms.getDataString());
		assertEquals("明天上午上门", sms.getStringExtra("sms_body"));
	}

	@Test
	public void pictureIsTurnedUprightScaledAndCachedThenDeleted() throws Exception {
		File photo = new File(activity.getCacheDir(), "photo.jpg");
		ImageIO.write(new BufferedImage(80, 40, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		ExifInterface exif = new ExifInterface(photo.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();

		JSONObject answer = (JSONObject) call("ModelPlugin", "get_image_url", "", "file://" + photo.getPath());
		assertTrue(answer.getBoolean("processResult"));
		File cached = new File(answer.getString("url"));
		assertEquals(new File(Environment.getExternalStorageDirectory(), "ImagesCache"), cached.getParentFile());
		assertTrue(cached.getName().matches("aldemexDe-[0-9a-f-]{36}\\.jpg"));
		BufferedImage upright = ImageIO.read(cached);
		assertEquals(20, upright.getWidth());
		assertEquals(40, upright.getHeight());

		exec("ModelPlugin", "delete_image", cached.getPath());
		assertFalse(cached.exists());
	}

	@Test
	public void uniqueNumberIsAUuidWithTheTime() throws Exception {
		assertTrue(((String) call("ModelPlugin", "get_uninum")).matches("[0-9a-f-]{36}\\d{16}"));
	}

	@Test
	public void cameraResultNamesTheNewPicture() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String callback = exec("ModelPlugin", "start_camera");
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
		String name = ((JSONObject) result(callback)[1]).getString("result");
		assertTrue(name.matches("aldemexDe-[0-9a-f-]{36}\\.jpg"));
	}
}
