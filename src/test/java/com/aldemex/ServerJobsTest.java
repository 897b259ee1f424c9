/*
 * Exercises the app's server-facing jobs end to end against a local CRM server that serves files
 * from a temporary folder. The jobs covered are the daily update check and install, the update
 * plugin, the file downloader with its cancel paths, and the upload of offline edits and photos.
 * Each test gets a fresh folder holding a 3 MB random package and a version file, and the server
 * is stopped after each test. waitFor interleaves sleeping with draining the main looper, because
 * the jobs run on background threads but report through the main thread.
 */
package com.aldemex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import com.aldemex.activity.MainActivity;
import com.aldemex.service.StartInstallApkService;
import com.aldemex.util.ClientConstants;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import crm.CrmServer;

/** The jobs that talk to the CRM server, run against its stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest extends PageTestBase {
	private static final String SERVER = "http://crm-server.example/unieapServices/aldemexApp/";
	private static final String UPLOAD = "http://crm.example/services/app/uploadImage";
	private static final String INSTALL_TYPE = "application/vnd.android.package-archive";
	private File folder;
	private CrmServer server;
	private byte[] apk;

	@Before
	public void startServer() throws Exception {
		folder = Files.createTempDirectory("crm").toFile();
		apk = new byte[3 * 1024 * 1024];
		// Seeded with 7 so every run serves the same bytes, which the download tests compare byte
		// for byte.
		new Random(7).nextBytes(apk);
		Files.write(new File(folder, "aldemex.apk").toPath(), apk);
		// The version file is what the server answers to the update check; tests overwrite it with
		// 1.0 or delete it.
		serverVersion("1.1");
		// Ports 80 and 443 are the default ports of the http and https addresses used below.
		server = new CrmServer(folder, 80, 443);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void serverVersion(String version) throws Exception {
		Files.write(new File(folder, "version").toPath(), version.getBytes("UTF-8"));
	}

	/** Runs the UI and background work until check holds, for at most ten seconds. */
	private void waitFor(Callable<Boolean> check) throws Exception {
		// At most 500 rounds of 20 ms, about ten seconds, each idling the main looper so posted
		// dialogs and handler messages run.
		for (int i = 0; i < 500 && !check.call(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The final check fails with a timeout message rather than letting the test continue.
		assertTrue("timed out", check.call());
	}

	private Intent nextStartedActivity() {
		return shadowOf(activity.getApplication()).getNextStartedActivity();
	}

	/** Logs in with the server's address and launches the app as on a later day. */
	private MainActivity launchNextDay() throws Exception {
		// Stores the login with SERVER as the address; the last argument 11 reappears as the final
		// segment of the update-check path that checked looks for.
		exec("DBOperatPlugin", "saveUserInfo", "a1", "工程师", "pw", "花园", "P1", SERVER, "on", "11");
		// Backdating the stored check date makes the next launch treat today's check as not yet
		// done.
		new com.aldemex.util.DBHelper(activity).getWritableDatabase().execSQL("update update_apk set upd_date = '20000101'");
		// A second launch on the same application runs the launch-time update check.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private boolean checked() {
		return server.requests().contains("/unieapServices/aldemexApp/updateCheck/11");
	}

	@Test
	public void dailyCheckOffersNewerVersionAndInstallsIt() throws Exception {
		launchNextDay();
		// The offer appears only after the background check answers, so this waits rather than
		// idling once.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.soft_update_title), shadowOf(offer).getTitle().toString());
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.soft_updating), shadowOf(progress).getTitle().toString());
		// The progress dialog closes only on the finish message, so this waits for the whole 3 MB
		// download.
		waitFor(() -> !progress.isShowing());

		File saved = new File(ClientConstants.mSavePath, ClientConstants.DOWNLOAD_NAME);
		assertEquals(new File(Environment.getExternalStorageDirectory(), "download"), saved.getParentFile());
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		Intent start = shadowOf(activity.getApplication()).getNextStartedService();
		assertEquals(StartInstallApkService.class.getName(), start.getComponent().getClassName());
		// Started by hand because Robolectric records started services instead of running them.
		Robolectric.buildService(StartInstallApkService.class, start).create().startCommand(0, 1);
		waitFor(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
		Intent install = nextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file://" + saved, install.getDataString());
		assertEquals(INSTALL_TYPE, install.getType());
	}

	@Test
	public void dailyCheckOffersNothingForTheSameVersionAndAsksOncePerDay() throws Exception {
		// 1.0 equals the app's own version reported by apk_version below, so nothing newer is
		// offered.
		serverVersion("1.0");
		launchNextDay();
		waitFor(this::checked);
		// The pause gives a late dialog time to be posted before asserting there is none.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Counting requests before a same-day relaunch shows the second launch does not ask again.
		int asked = server.requests().size();
		Robolectric.buildActivity(MainActivity.class).setup();
		Thread.sleep(200);
		assertEquals(asked, server.requests().size());
	}

	@Test
	public void dailyCheckOffersNothingWhenTheAnswerIsNoJson() throws Exception {
		// Without the version file the answer is not JSON. The default handler is swapped to
		// collect a crash on the checking thread and restored in finally so later tests keep
		// theirs.
		new File(folder, "version").delete();
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			launchNextDay();
			waitFor(this::checked);
			Thread.sleep(200);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(handler);
		}
		// Comparing the list's text with [] prints any caught throwable in the failure message.
		assertEquals("[]", crashes.toString());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void updateApkPluginOffersOnlyANewerVersion() throws Exception {
		// 1.0 is not newer than the app, so only a toast appears; 1.0.1 is, so the offer dialog
		// shows.
		exec("UpdateApkPlugin", "update_apk", "1.0");
		assertEquals(activity.getString(R.string.soft_update_no), ShadowToast.getTextOfLatestToast());
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		exec("UpdateApkPlugin", "update_apk", "1.0.1");
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals("{\"version\":\"1.0\"}", call("UpdateApkPlugin", "apk_version").toString());
	}

	private AsyncTask<?, ?, ?> downloadTask() {
		// Reads the plugin's private task field by reflection to observe the AsyncTask's status.
		Object plugin = ((java.util.Map<?, ?>) ReflectionHelpers.getField(page, "plugins")).get("FileDownloader");
		return ReflectionHelpers.getField(plugin, "task");
	}

	@Test
	public void fileDownloaderDownloadsTheUpdateAndOpensTheInstaller() throws Exception {
		String url = (String) call("FileDownloader", "getUpdateUrl");
		assertEquals(ClientConstants.DOWNLOAD_URL, url);
		exec("FileDownloader", "update", url);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(INSTALL_TYPE, install.getType());
		File saved = new File(install.getData().getPath());
		assertEquals(new File(Environment.getExternalStorageDirectory(), "download"), saved.getParentFile());
		assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
		waitFor(() -> !progress.isShowing());
		exec("FileDownloader", "cancelDownload");

		exec("FileDownloader", "installApk", saved.getParent(), "notes.txt");
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void fileDownloaderStopsOnCancelAndOnAMissingFile() throws Exception {
		exec("FileDownloader", "update", ClientConstants.DOWNLOAD_URL);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// Cancelling right after starting closes the dialog at once; the sleep after the task ends
		// gives a stray install time to appear.
		exec("FileDownloader", "cancelDownload");
		assertFalse(progress.isShowing());
		waitFor(() -> downloadTask().getStatus() == AsyncTask.Status.FINISHED || downloadTask().isCancelled());
		Thread.sleep(300);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A file name the server lacks ends the task and closes the dialog without an installer.
		exec("FileDownloader", "update", "https://crm-server.example/unsecure/AppUpdateCtrl!downApp.go?appName=missing.apk");
		ProgressDialog missing = (ProgressDialog) ShadowDialog.getLatestDialog();
		waitFor(() -> !missing.isShowing() && downloadTask().getStatus() == AsyncTask.Status.FINISHED);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void fileDownloaderCancelWithNothingRunningOrWithProgressStillQueued() throws Exception {
		exec("FileDownloader", "cancelDownload");
		String url = ClientConstants.DOWNLOAD_URL;
		// The file is saved under download, named after the URL's last path segment; its growing
		// length shows how far the download got.
		File saving = new File(Environment.getExternalStorageDirectory(), "download/" + url.substring(url.lastIndexOf('/') + 1));
		exec("FileDownloader", "update", url);
		// Waits up to about ten seconds for half the package, so cancel hits a running download.
		for (int i = 0; i < 1000 && saving.length() < apk.length / 2; i++) {
			Thread.sleep(10);
		}
		exec("FileDownloader", "cancelDownload");
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// No notification may remain after cancel, even with progress updates still queued.
		assertEquals(0, shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	/**
	 * Content is seeded by the size, so each picture is reproducible; size 0 gives an empty file.
	 */
	private File picture(String name, int size) throws Exception {
		File file = new File(activity.getCacheDir(), name);
		byte[] bytes = new byte[size];
		new Random(size).nextBytes(bytes);
		Files.write(file.toPath(), bytes);
		return file;
	}

	@Test
	public void offlineEditsAreUploadedWithTheirPhotos() throws Exception {
		download();
		File before = picture("before.jpg", 2000);
		File leftOver = picture("left.jpg", 1000);
		exec("DBOperatPlugin", "saveAppointedPic", before.getPath(), "", "O1", "2026-12-05 09:10", "14", "上门查看", "A1");
		// A path listed in uploadErrorImages is sent again with the next upload.
		new com.aldemex.util.DBHelper(activity).getWritableDatabase()
				.execSQL("insert into uploadErrorImages values(?)", new String[] { leftOver.getPath() });

		// On success both photos reach the server and are deleted locally, the local orders are
		// cleared, and the offline status then reads 2.
		assertEquals("true", call("DBOperatPlugin", "uploadOfflineData", "a1", UPLOAD));
		JSONObject sent = server.cachedOrders().get(0);
		assertEquals("a1", sent.getString("account"));
		assertEquals("before.jpg", sent.getJSONArray("orderList").getJSONObject(0).getString("beforePhoto"));
		assertEquals("14", sent.getJSONArray("orderProcessList").getJSONObject(0).getString("manageAction"));
		assertEquals("2", call("DBOperatPlugin", "getOfflineStatus"));
		assertEquals("0", queryOne("select count(*) from order_list"));
		assertTrue(new File(server.uploads(), "before.jpg").isFile());
		assertTrue(new File(server.uploads(), "left.jpg").isFile());
		assertFalse(before.exists());
		assertFalse(leftOver.exists());
	}

	@Test
	public void offlineUploadAnswersTheServersRefusalOrThatNothingIsPending() throws Exception {
		// With nothing downloaded, the answer is a no-data-to-upload message rather than true.
		assertEquals("暂无数据需要上传！", call("DBOperatPlugin", "uploadOfflineData", "a1", UPLOAD));
		download();
		exec("DBOperatPlugin", "changeClassfic", "O1", "Q1", "Q2", "Q3");
		// An empty account draws the server's refusal as the result, and local data stays: status
		// 1 and both orders.
		assertEquals("缺少账号", call("DBOperatPlugin", "uploadOfflineData", "", UPLOAD));
		assertEquals("1", call("DBOperatPlugin", "getOfflineStatus"));
		assertEquals("2", queryOne("select count(*) from order_list"));
	}

	@Test
	public void uploadPicAnswersWhetherTheServerTookEveryFile() throws Exception {
		File one = picture("one.jpg", 500);
		assertEquals("true", call("ModelPlugin", "upload_pic", one.getPath(), UPLOAD));
		assertFalse(one.exists());
		assertTrue(new File(server.uploads(), "one.jpg").isFile());

		File two = picture("two.jpg", 600);
		// Files in a comma-separated list go one by one; a missing path is skipped without making
		// the answer false.
		assertEquals("true", call("ModelPlugin", "upload_pic", two.getPath() + ",/sdcard/gone.jpg", UPLOAD));
		assertTrue(new File(server.uploads(), "two.jpg").isFile());

		File empty = picture("empty.jpg", 0);
		File three = picture("three.jpg", 700);
		// An empty file makes the answer false and is kept locally.
		assertEquals("false", call("ModelPlugin", "upload_pic", empty.getPath() + "," + three.getPath(), UPLOAD));
		assertTrue(empty.exists());
	}
}
