/*
 * A Cordova plugin that runs native Android work for string actions sent from the web layer:
 * checking the network, dialing, opening the SMS composer, taking photos, shrinking images into an
 * ImagesCache folder on external storage, uploading images as multipart posts, and making unique
 * ids. Each execute call stores its callback context in a field, and isConnect and
 * onActivityResult answer through that field, so a camera result goes to whichever call came last.
 * Image processing decodes with a sample size, rotates by EXIF orientation and re-encodes as JPEG
 * until the file is at most 500000 bytes. The inner SMS receiver reads the tele and ifOnline
 * fields set by the send_msg action to pick database rows and decide whether to start
 * UploadService.
 */
package com.aldemex.plugin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.aldemex.R;
import com.aldemex.service.UploadService;
import com.aldemex.util.DBHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.Calendar;
import java.util.UUID;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelPlugin extends CordovaPlugin {

	/**
	 * Action names compared with the action string in execute; each one has its own branch there.
	 */
	private final static String ISOPEN_ACTION = "is_connect";
	private final static String CALL_TEL_ACTION = "call_tel";
	private final static String UPLOAD_PIC_ACTION = "upload_pic";
	private final static String SEND_MSG_ACTION = "send_msg";
	private final static String START_CAMERA_ACTION = "start_camera";
	private final static String GET_IMAGE_URL = "get_image_url";
	private final static String DELETE_IMAGE = "delete_image";
	private final static String GET_UNINUM_ACTION = "get_uninum";
	/**
	 * Passed to startActivityForResult and checked in onActivityResult to recognise the camera
	 * result.
	 */
	private final int REQUEST_CODE = 1;
	private TelephonyManager telephonyManager;
	private BroadcastReceiver sentSMS = null;
	/**
	 * tele and ifOnline are filled by send_msg and read later by SentSMSBroadcast; ifOnline starts
	 * empty, so the upload service is not started before send_msg has run.
	 */
	private String tele = "";
	private String ifOnline = "";
	/** 相机照片保存的文件名 */
	private String fileName;
	/**
	 * Replaced on every execute call; isConnect and onActivityResult answer through whatever
	 * context is stored here when they run.
	 */
	CallbackContext callbackContext = null;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		if (ISOPEN_ACTION.equals(action)) {
			// isConnect sends its own callback result; its boolean becomes execute's return value,
			// so with no connection execute returns false.
			return isConnect();
		}
		if (CALL_TEL_ACTION.equals(action)) {
			final String tel = args.getString(0);
			Intent intent = new Intent();
			// ACTION_CALL places the call directly instead of opening the dialer.
			intent.setAction(Intent.ACTION_CALL);
			intent.setData(Uri.parse("tel:" + tel));
			this.cordova.getActivity().startActivity(intent);
			return true;
		} else if (UPLOAD_PIC_ACTION.equals(action)) {
			// args[0] is one path or several paths joined by commas; args[1] is the upload URL
			// shared by all of them.
			String imgUrl = args.getString(0);
			String serverUrl = args.getString(1);
			Log.e("************imgUrl", imgUrl);
			Log.e("************serverUrl", serverUrl);
			String analysisCallbackResult = "true";
			// Paths are uploaded in order and the first failure stops the loop: for "a.jpg,b.jpg"
			// with a.jpg failing, b.jpg is never attempted.
			if (imgUrl.indexOf(",") != -1) {
				Log.e("************indexOf", "succe");
				String[] array = imgUrl.split(",");
				for (String url : array) {
					if (!sendImageToService(url, serverUrl)) {
						Log.e("************imgUrl2***********", url);
						Log.e("************serverUrl**********", serverUrl);
						analysisCallbackResult = "false";
						break;
					}
				}
			} else {
				if (!sendImageToService(imgUrl, serverUrl)) {
					analysisCallbackResult = "false";
				}
			}
			// Uploads run inside execute, and the outcome is always delivered as a success
			// callback carrying the string "true" or "false".
			callbackContext.success(analysisCallbackResult);
			return true;
		} else if (SEND_MSG_ACTION.equals(action)) {
			tele = args.getString(0);
			Log.e("111**********", tele);
			String content = args.getString(1);
			ifOnline = args.getString(2);
			Intent intent = new Intent();
			// Opens the SMS composer prefilled with number and body rather than sending; no
			// callback result is sent for this action.
			intent.setAction(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("smsto:" + tele));
			intent.putExtra("sms_body", content);
			this.cordova.getActivity().startActivity(intent);
			return true;

		} else if (GET_IMAGE_URL.equals(action)) {
			String oldUrl = args.getString(0);
			String newUrl = args.getString(1);
			callbackContext.success(imageProcess(oldUrl, newUrl));
			return true;
		} else if (DELETE_IMAGE.equals(action)) {
			String imgUrl = args.getString(0);
			// No callback result is sent for delete.
			deleteImage(imgUrl);
			return true;
		} else if (GET_UNINUM_ACTION.equals(action)) {
			String uuid = UUID.randomUUID().toString();
			String timeStr = setTimeStr();
			// Id is a random UUID followed by the 16-character timestamp from setTimeStr.
			uuid = uuid + timeStr;
			Log.e("*******uniNum******", uuid);
			callbackContext.success(uuid);
			return true;
		} else if (START_CAMERA_ACTION.equals(action)) {
			startCamera();
			return true;
		}
		// Unknown actions return false.
		return false;
	}

	@Override
	public void onDestroy() {
		Log.e("******Destroy*********", "onDestroy");
		super.onDestroy();
		if (sentSMS != null) {
			this.cordova.getActivity().unregisterReceiver(sentSMS);
		}
	}

	public void startCamera() {
		File cache = new File(Environment.getExternalStorageDirectory(), "ImagesCache");
		cache.mkdirs();
		// Only the bare file name is kept, so onActivityResult can report it; the file itself sits
		// in ImagesCache.
		fileName = "aldemexDe-" + UUID.randomUUID().toString() + ".jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cache, fileName)));
		this.cordova.startActivityForResult(this, intent,
				REQUEST_CODE);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		Log.e("model195", "ok");
		// A cancelled capture, another request code or unmounted storage sends no callback result.
		if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			if (!Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				Log.e("model201","sd card unmount");
				return;
			}
			JSONObject json = new JSONObject();
			try {
				json.put("result", fileName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			callbackContext.success(json);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public int getSimStatus() {
		// Also stores the manager in the telephonyManager field.
		telephonyManager = (TelephonyManager) this.cordova.getActivity()
				.getSystemService(Context.TELEPHONY_SERVICE);
		int statusInt = telephonyManager.getSimState();
		return statusInt;
	}

	/**
	 * Builds a timestamp from the four-digit year plus two characters each from setTimeFormat:
	 * month 3 gives "03", millisecond 457 gives "45", millisecond 7 gives "07", for 16 characters
	 * in total.
	 */
	public String setTimeStr() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DATE);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int min = c.get(Calendar.MINUTE);
		int sec = c.get(Calendar.SECOND);
		int millSec = c.get(Calendar.MILLISECOND);
		String timeStr = "" + year;
		timeStr += setTimeFormat(month) + setTimeFormat(day)
				+ setTimeFormat(hour) + setTimeFormat(min) + setTimeFormat(sec)
				+ setTimeFormat(millSec);
		return timeStr;
	}

	public boolean isConnect() {
		boolean isConnFlag = false;
		String netType = "";
		ConnectivityManager conManager = (ConnectivityManager) this.cordova
				.getActivity().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		// Without an active network isConn is false and NetType is empty; types other than wifi
		// and mobile also leave NetType empty.
		NetworkInfo network = conManager.getActiveNetworkInfo();
		if (network != null) {
			isConnFlag = conManager.getActiveNetworkInfo().isAvailable();
			if (network.getType() == ConnectivityManager.TYPE_WIFI) {
				netType = "wifi";
			} else if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
				netType = "gNet";
			}
		}
		JSONObject object = new JSONObject();
		try {
			object.put("isConn", isConnFlag);
			object.put("NetType", netType);
		} catch (JSONException e) {
			// If building the JSON fails, no callback result is sent and false is returned.
			return false;
		}
		callbackContext.success(object);
		return isConnFlag;
	}

	public String getImageUrl(String imgUrl) {
		// Resolves a content URI to a file path through the media store DATA column; managedQuery
		// ties the cursor to the activity's lifecycle, and imageProcess catches any exception
		// thrown here.
		Uri uri = Uri.parse(imgUrl);
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor actualimagecursor = this.cordova.getActivity().managedQuery(uri,
				proj, null, null, null);
		int actual_image_column_index = actualimagecursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		actualimagecursor.moveToFirst();
		String img_path = actualimagecursor
				.getString(actual_image_column_index);
		return img_path;
	}

	public Uri getImageUri(String url) {
		File file = new File(url);
		Uri fileUri = Uri.fromFile(file);
		return fileUri;
	}

	// 获取文件名
	public String setImageName() {
		// Builds the same 16-character timestamp as setTimeStr.
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH) + 1;
		int day = c.get(Calendar.DATE);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int min = c.get(Calendar.MINUTE);
		int sec = c.get(Calendar.SECOND);
		int millSec = c.get(Calendar.MILLISECOND);
		String timeStr = "" + year;
		timeStr += setTimeFormat(month) + setTimeFormat(day)
				+ setTimeFormat(hour) + setTimeFormat(min) + setTimeFormat(sec)
				+ setTimeFormat(millSec);
		return timeStr;
	}

	public String setTimeFormat(int time) {
		String result;
		// Keeps two characters: 5 becomes "05", 42 stays "42", and three-digit values keep their
		// first two digits, so 457 becomes "45".
		if (time < 10) {
			result = "0" + time;
		} else if (time > 99) {
			String tmp = "" + time;
			result = tmp.substring(0, 2);
		} else {
			result = "" + time;
		}
		return result;
	}

	/**
	 * Returns JSON with processResult and, when processing reaches the end, url holding the path
	 * of the final cache file.
	 */
	public JSONObject imageProcess(String oldUrl, String newUrl) {
		Log.e("HouseDeliveryPlugin", "开始图片处理");
		File originalImage;
		JSONObject imageProcess = new JSONObject();
		boolean processResult = true;
		try {

			File cache = new File(Environment.getExternalStorageDirectory(),
					"ImagesCache");
			if (!cache.exists()) {
				cache.mkdirs();
			}

			// The old image is deleted first, even if processing the new one fails later.
			if (oldUrl != null && !"".equals(oldUrl)) {
				File oldImage = new File(oldUrl);
				if (oldImage.exists()) {
					oldImage.delete();
				}
			}
			if (!newUrl.startsWith("file:")) {
				newUrl = getImageUrl(newUrl);
			} else {
				newUrl = newUrl.replace("file://", "");
			}
			originalImage = new File(newUrl);
			String finalImageUrl = "aldemexDe-" + UUID.randomUUID().toString()
					+ ".jpg";
			File cacheImageUrl = new File(cache, "/" + finalImageUrl);
			// First pass halves each dimension, rotates and re-encodes into a new cache file; the
			// source file is left untouched.
			compressImage(originalImage, cacheImageUrl, 2);
			originalImage = cacheImageUrl;
			if (originalImage.length() > 500000) {
				// Re-encodes the cache file onto itself at quarter scale; this works because
				// compressImage decodes the whole bitmap before opening the output.
				compressImage(originalImage, cacheImageUrl, 4);
				originalImage = cacheImageUrl;
				// Each further pass writes a new random file at quarter scale and deletes the
				// previous one, e.g. 4000x3000 → 2000x1500 → 500x375, until the size is at most
				// 500000 bytes.
				while (originalImage.length() > 500000) {
					finalImageUrl = "aldemexDe-" + UUID.randomUUID().toString()
							+ ".jpg";
					cacheImageUrl = new File(cache, "/" + finalImageUrl);
					compressImage(originalImage, cacheImageUrl, 4);
					originalImage.delete();
					originalImage = cacheImageUrl;
				}

			} else {
				finalImageUrl = "aldemexDe-" + UUID.randomUUID().toString()
						+ ".jpg";
				cacheImageUrl = new File(cache, "/" + finalImageUrl);
				// Small enough after one pass: the result is copied under another random name, and
				// the half-size file also stays in the cache.
				processResult = fileChannelCopy(originalImage, cacheImageUrl);
			}
			imageProcess.put("url", cacheImageUrl.toString());
			Log.e("HouseDeliveryPlugin", "完成图片处理");
		} catch (Exception e) {
			// Any failure, including a path that cannot be resolved, reports processResult false
			// without a url key.
			processResult = false;
			Log.e("HouseDeliveryPlugin", "图片处理错误.", e);
		}
		try {
			imageProcess.put("processResult", processResult);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return imageProcess;
	}

	/**
	 * Copies s to t through file channels; an IOException during the copy returns false, while
	 * errors on closing are only logged.
	 */
	private boolean fileChannelCopy(File s, File t) {
		FileInputStream fi = null;
		FileOutputStream fo = null;
		FileChannel in = null;
		FileChannel out = null;
		boolean isOk = true;
		try {
			fi = new FileInputStream(s);
			fo = new FileOutputStream(t);
			in = fi.getChannel();// 得到对应的文件通道
			out = fo.getChannel();// 得到对应的文件通道
			in.transferTo(0, in.size(), out);// 连接两个通道，并且从in通道读取，然后写入out通道
		} catch (IOException e) {
			isOk = false;
			e.printStackTrace();
		} finally {
			try {
				if (fi != null) fi.close();
				if (in != null) in.close();
				if (fo != null) fo.close();
				if (out != null) out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return isOk;
	}

	private void compressImage(File source, File cacheImageUrl, int size)
			throws IOException {
		Log.e("HouseDeliveryPlugin", "开始图片压缩.");
		InputStream temp = new FileInputStream(source);
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First decode only reads the bounds; the stream is then reopened because that decode
		// consumed it.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(temp, null, options);
		temp.close();
		temp = new FileInputStream(source);
		// inSampleSize shrinks each dimension by about that factor, so 2 gives a quarter of the
		// pixels.
		options.inSampleSize = size;
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(temp, null, options);
		temp.close();
		// Bitmap.compress writes no EXIF, so re-encoded files read as 0 degrees and are not
		// rotated again on later passes.
		int degree = readPictureDegree(source.getAbsolutePath());
		bitmap = rotateBitmap(degree, bitmap);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(cacheImageUrl);
			// A false return from compress becomes an IOException, which imageProcess catches.
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
				out.flush();
			} else {
				throw new IOException("图片压缩失败");
			}
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * 
	 * 旋转图片
	 * 
	 * @param angle
	 * @param bitmap
	 * @return Bitmap
	 */
	private Bitmap rotateBitmap(int angle, Bitmap bitmap) {
		Bitmap resizedBitmap = null;
		// With angle 0 the matrix is identity and the bitmap is only copied; filtering is on for
		// other angles.
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		System.out.println("angle2=" + angle);
		// 创建新的图片
		resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		return resizedBitmap;
	}

	/**
	 * 
	 * 读取图片属性：旋转的角度
	 * 
	 * @param path
	 *            图片绝对路径
	 * 
	 * @return degree旋转的角度
	 */
	private int readPictureDegree(String path) {
		// Maps EXIF orientation to 90, 180 or 270 degrees; any other value, or a file whose EXIF
		// cannot be read, gives 0.
		int degree = 0;
		try {
			ExifInterface exifInterface = new ExifInterface(path);
			int orientation = exifInterface.getAttributeInt(
					ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				degree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:
				degree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:
				degree = 270;
				break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * Posts one file as multipart field "file1", named after the text following the last "/"; an
	 * empty or null path and a missing file both count as success, and a successful upload deletes
	 * the local file.
	 */
	public static boolean sendImageToService(String imgUrl, String serverUrl) {
		boolean uploadResult = false;
		Log.e("sendImageToService", "开始上传图片--------------------------");
		if (!"".equals(imgUrl) && imgUrl != null) {
			File imgFile = new File(imgUrl);
			// A missing file counts as uploaded, so a file deleted by an earlier upload does not
			// fail a batch.
			if (!imgFile.exists()) {
				uploadResult = true;
			} else {
				String imageName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
				try {
					String end = "\r\n";
					String twoHyphens = "--";
					String boundary = "*****";
					URL urlString = new URL(serverUrl);
					HttpURLConnection con = (HttpURLConnection) urlString
							.openConnection();
					con.setDoInput(true);
					con.setDoOutput(true);
					con.setUseCaches(false);
					con.setRequestMethod("POST");
					con.setRequestProperty("Connection", "Keep-Alive");
					con.setRequestProperty("Charset", "UTF-8");
					con.setRequestProperty("Content-Type",
							"multipart/form-data;boundary=" + boundary);
					DataOutputStream ds = new DataOutputStream(
							con.getOutputStream());
					// Body layout: boundary line, Content-Disposition header, blank line, raw file
					// bytes, CRLF, then the closing boundary ending in "--".
					ds.writeBytes(twoHyphens + boundary + end);
					ds.writeBytes("Content-Disposition: form-data;"
							+ "name=\"file1\";filename=\"" + imageName + "\""
							+ end);
					ds.writeBytes(end);

					FileInputStream fStream = new FileInputStream(imgUrl);
					int bufferSize = 1024;
					byte[] buffer = new byte[bufferSize];

					int length = -1;
					while ((length = fStream.read(buffer)) != -1) {
						ds.write(buffer, 0, length);
					}

					ds.writeBytes(end);
					ds.writeBytes(twoHyphens + boundary + twoHyphens + end);

					fStream.close();
					ds.flush();

					// Reading the response sends the request; an HTTP error status makes this
					// throw, which counts as failure.
					InputStream is = con.getInputStream();
					String ch;
					StringBuffer b = new StringBuffer();
					BufferedReader br = new BufferedReader(
							new InputStreamReader(is));

					while ((ch = br.readLine()) != null) {
						b.append(ch);
					}
					// Response lines are joined without separators and trimmed; only an exact
					// "success" counts.
					if (b.toString().trim().equals("success")) {
						deleteImage(imgUrl);
						uploadResult = true;
						Log.e("sendImageToService",
								"上传图片成功-" + imgUrl);
					} else {
						Log.e("sendImageToServiceelse", "上传图片失败-" + imgUrl);
					}
					ds.close();
				} catch (MalformedURLException e) {
					Log.e("sendImageToServiceMalformedURLException",
							"上传图片失败-" + imgUrl, e);
				} catch (Exception e) {
					Log.e("sendImageToServiceException",
							"上传图片失败-" + imgUrl, e);
				}
			}
		} else {
			uploadResult = true;
		}
		return uploadResult;
	}

	public static void deleteImage(String url) {
		// The delete result is ignored; a missing file is a no-op.
		File delImage = new File(url);
		delImage.delete();
	}

	/**
	 * Handles an SMS send result: sets isSucc in sms_table for rows whose tele equals the outer
	 * tele field, shows a toast, and opens and closes the database on each broadcast.
	 */
	class SentSMSBroadcast extends BroadcastReceiver {
		private int resultCode = 0;

		@Override
		public void onReceive(Context context, Intent intent) {

			DBHelper dbHelper = new DBHelper(context);
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			String update = "update sms_table set isSucc = ? where tele = ?";
			switch (getResultCode()) {
			case Activity.RESULT_OK:
				Log.e("*****562*******", "##########" + Activity.RESULT_OK);
				// 创建ContentValues对象
				ContentValues values = new ContentValues();
				// 向该对象中插入键值对，其中键是列名，值是希望插入到这一列的值，值必须和数据库当中的数据类型一致
				values.put("isSucc", "成功");
				// Success uses a ContentValues update; the failure cases below set "失败" through
				// raw SQL on the same rows.
				db.update("sms_table", values, "tele=?",
						new String[] { tele });
				Toast.makeText(context, R.string.sms_success, Toast.LENGTH_SHORT)
						.show();
				break;
			case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				Log.e("*****567*******", "##########" + SmsManager.RESULT_ERROR_GENERIC_FAILURE);
				db.execSQL(update, new String[] { "失败", tele });
				// Every failure case shows the same radio-off message.
				Toast.makeText(context, R.string.sms_error_radio_off,
						Toast.LENGTH_SHORT).show();
				break;
			case SmsManager.RESULT_ERROR_RADIO_OFF:
				Log.e("*****572*******", "##########" + SmsManager.RESULT_ERROR_RADIO_OFF);
				resultCode = SmsManager.RESULT_ERROR_RADIO_OFF;
				db.execSQL(update, new String[] { "失败", tele });
				Toast.makeText(context, R.string.sms_error_radio_off,
						Toast.LENGTH_SHORT).show();
				break;
			case SmsManager.RESULT_ERROR_NO_SERVICE:
				Log.e("*****578*******", "##########" + SmsManager.RESULT_ERROR_NO_SERVICE);
				db.execSQL(update, new String[] { "失败", tele });
				Toast.makeText(context, R.string.sms_error_radio_off,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				// Logs the value left by an earlier radio-off result before resetting it to 0.
				Log.e("*****584*******", "##########" + resultCode);
				resultCode = 0;
				db.execSQL(update, new String[] { "失败", tele });
				Toast.makeText(context, R.string.sms_error_radio_off,
						Toast.LENGTH_SHORT).show();
				break;
			}
			if (db != null) {
				db.close();
			}
			if (dbHelper != null) {
				dbHelper.close();
			}
			// Runs after every result, success or failure, when send_msg got "on" as its third
			// argument.
			if (ifOnline.equals("on")) {
				Intent service = new Intent();
				service.setClass(context, UploadService.class);
				context.startService(service);
			}
		}
	}
}
