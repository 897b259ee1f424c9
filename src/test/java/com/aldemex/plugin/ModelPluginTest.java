/*
 * Drives the ModelPlugin actions through the page bridge under Robolectric and checks their
 * answers and side effects. Each test first sets up platform state: the active network, a JPEG
 * carrying an EXIF orientation, a content provider for the media authority, or mounted external
 * storage. It then issues exec or call on the plugin and inspects the intents started, the files
 * written and the JSON answered. Native graphics mode is on so that image decoding, rotating and
 * scaling run on real bitmaps.
 */
package com.aldemex.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import com.aldemex.PageTestBase;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ModelPluginTest extends PageTestBase {

	/**
	 * Installs the given network info as the active network before asking the plugin
	 * synchronously; null stands for no active network. Each call therefore sees only the state
	 * set just before it.
	 */
	private JSONObject connection(NetworkInfo network) throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(network);
		return (JSONObject) call("ModelPlugin", "is_connect");
	}

	@Test
	public void isConnectTellsTheNetworkType() throws Exception {
		// Comparing whole strings ties the test to the key order isConn then NetType, as well as
		// to the type names wifi and gNet.
		assertEquals("{\"isConn\":true,\"NetType\":\"wifi\"}", connection(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)).toString());
		assertEquals("{\"isConn\":true,\"NetType\":\"gNet\"}", connection(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true)).toString());
		// With no active network the answer still carries NetType, as an empty string.
		assertEquals("{\"isConn\":false,\"NetType\":\"\"}", connection(null).toString());
	}

	@Test
	public void callAndMessageOpenTheDialerAndMessenger() {
		// exec does not wait for an answer, so the intent is read from the activity's queue of
		// started activities. getNextStartedActivity consumes the entry it returns, so the SMS
		// check below sees only the second intent.
		exec("ModelPlugin", "call_tel", "10086");
		Intent call = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:10086", call.getDataString());

		// The message is carried by a SENDTO intent, with the number in an smsto uri and the text
		// in the sms_body extra.
		exec("ModelPlugin", "send_msg", "10086", "明天上午上门", "off");
		Intent sms = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:10086", sms.getDataString());
		assertEquals("明天上午上门", sms.getStringExtra("sms_body"));
	}

	@Test
	public void pictureIsTurnedUprightScaledAndCachedThenDeleted() throws Exception {
		File photo = new File(activity.getCacheDir(), "photo.jpg");
		// An 80x40 JPEG tagged as rotated 90 degrees must come out 40 wide and 80 tall once turned
		// upright, before any scaling.
		ImageIO.write(new BufferedImage(80, 40, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		ExifInterface exif = new ExifInterface(photo.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
		exif.saveAttributes();

		// The first argument is empty and the second is a file uri. The answer holds processResult
		// and, under url, the path of the cached copy.
		JSONObject answer = (JSONObject) call("ModelPlugin", "get_image_url", "", "file://" + photo.getPath());
		assertTrue(answer.getBoolean("processResult"));
		File cached = new File(answer.getString("url"));
		// The copy goes to an ImagesCache folder at the root of external storage. Its name is a
		// fixed prefix, a 36-character UUID and .jpg.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "ImagesCache"), cached.getParentFile());
		assertTrue(cached.getName().matches("aldemexDe-[0-9a-f-]{36}\\.jpg"));
		BufferedImage upright = ImageIO.read(cached);
		// Upright the image is 40x80, so the expected 20x40 means it was also halved on each side,
		// keeping the 1:2 ratio.
		assertEquals(20, upright.getWidth());
		assertEquals(40, upright.getHeight());

		// delete_image takes the absolute path that get_image_url answered.
		exec("ModelPlugin", "delete_image", cached.getPath());
		assertFalse(cached.exists());
	}

	@Test
	public void uniqueNumberIsAUuidWithTheTime() throws Exception {
		// The answer must be exactly a 36-character UUID followed by 16 decimal digits. Only that
		// shape is checked, not the digits' value.
		assertTrue(((String) call("ModelPlugin", "get_uninum")).matches("[0-9a-f-]{36}\\d{16}"));
	}

	/** The phone's media scanner, which the camera intent's file uri goes through; it answers that uri. */
	public static class MediaScanner extends ContentProvider {
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		/**
		 * onCreate returns true so the provider counts as loaded; the other members answer
		 * nothing.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void cameraSavesThePictureUnderTheNameItAnswers() throws Exception {
		// The provider under the media store authority and a mounted external storage are both put
		// in place before start_camera is issued.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String callback = exec("ModelPlugin", "start_camera");
		ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
		// The test plays the camera: it writes an 8x8 JPEG where EXTRA_OUTPUT points, then returns
		// RESULT_OK with no data intent.
		File picture = new File(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", picture);
		shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// The name answered on the callback must be the exact name of the file the camera wrote,
		// prefix and UUID included.
		String name = ((JSONObject) result(callback)[1]).getString("result");
		assertTrue(name.matches("aldemexDe-[0-9a-f-]{36}\\.jpg"));
		assertEquals(name, picture.getName());
	}
}
