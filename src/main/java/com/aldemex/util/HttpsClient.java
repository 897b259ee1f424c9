/*
 * Sends a single HTTP or HTTPS request to a fixed URL and returns the response body as a string.
 * For https URLs the constructor installs a process-wide default TLS socket factory and hostname
 * verifier. These log each server certificate and then defer to the platform trust store and host
 * check. The defaults apply to every HttpsURLConnection created afterwards in the process, not
 * only to this instance. requestHttp opens the connection, writes an optional POST body and reads
 * the reply, returning an empty string on any failure.
 */
package com.aldemex.util;

import android.content.Context;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpsClient {
	public static final String TAG = "HttpsClient";
	// platform host name check, captured before this class replaces the default
	private static final HostnameVerifier DEFAULT_HNV = HttpsURLConnection.getDefaultHostnameVerifier();
	private String mUrl;

	public HttpsClient(String urlString) {
		mUrl = urlString;

		// The defaults are installed here, before any request, because an HttpsURLConnection takes
		// the default factory and verifier when it is created.
		if (mUrl.startsWith("https://")) {
			contextInit();
		}
	}
	// logs the certificates and checks server certificates against the platform trust store
	private X509TrustManager xtm = new X509TrustManager() {
		public void checkClientTrusted(X509Certificate[] chain, String authType) {
			Log.d("Https client check->", "cert: " + chain[0].toString()
					+ ", authType: " + authType);
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
			Log.d("Https server check->", "cert: " + chain[0].toString()
					+ ", authType: " + authType);
			// Runs on every handshake, so a fresh platform trust manager is built each time. If
			// the chain is not trusted, its CertificateException propagates and aborts the
			// handshake.
			defaultTrustManager().checkServerTrusted(chain, authType);
		}

		public X509Certificate[] getAcceptedIssuers() {
			return null;
		}
	};

	// verifies the host with the platform verifier
	private HostnameVerifier hnv = new HostnameVerifier() {
		public boolean verify(String hostname, SSLSession session) {
			// Delegates to the verifier captured at class load, not to
			// HttpsURLConnection.getDefaultHostnameVerifier(). After contextInit that call returns
			// this object, and verify would then call itself.
			return DEFAULT_HNV.verify(hostname, session);
		}
	};

	/**
	 * Builds a TrustManagerFactory from a null KeyStore, which selects the platform's installed CA
	 * certificates, and returns the first X509 trust manager it offers. Setup errors are wrapped
	 * in CertificateException so that checkServerTrusted can throw them.
	 */
	private static X509TrustManager defaultTrustManager() throws CertificateException {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			for (TrustManager tm : tmf.getTrustManagers()) {
				if (tm instanceof X509TrustManager) {
					return (X509TrustManager) tm;
				}
			}
		} catch (GeneralSecurityException e) {
			throw new CertificateException(e);
		}
		throw new CertificateException("No default X509TrustManager");
	}

	/**
	 * Creates a TLS context that uses xtm and no client key managers, then makes it and hnv the
	 * process-wide defaults. If SSLContext.getInstance fails, the exception is ignored, sslContext
	 * stays null and only the hostname verifier is replaced.
	 */
	public void contextInit() {
		SSLContext sslContext = null;
		try {
			sslContext = SSLContext.getInstance("TLS");
			X509TrustManager[] xtmArray = new X509TrustManager[] { xtm };
			sslContext.init(null, xtmArray, new java.security.SecureRandom());
		} catch (GeneralSecurityException gse) {

		}
		if (sslContext != null) {
			HttpsURLConnection.setDefaultSSLSocketFactory(sslContext
					.getSocketFactory());
		}
		HttpsURLConnection.setDefaultHostnameVerifier(hnv);
	}

	private boolean initParameter(StringBuilder content, String key, String value) {
		return initParameter(content, key, value, false);
	}

	/**
	 * Appends one form field as URL-encoded key=value in UTF-8, followed by '&' unless end is
	 * true. For example, key "a b" and value "x&y" give "a+b=x%26y&". Returns false if the
	 * encoding is unsupported, and the key part may already have been appended by then.
	 */
	private boolean initParameter(StringBuilder content, String key, String value, boolean end) {
		try {
			content.append(URLEncoder.encode(key, "UTF-8")).append("=");
			content.append(URLEncoder.encode(value, "UTF-8"));
			if (!end) {
				content.append("&");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.e(TAG, "initParameter error.", e);
			return false;
		}
		return true;
	}

	/**
	 * Makes one request with method GET, PUT or POST; any other value leaves the connection's
	 * default method. Returns the body on HTTP 200, and an empty string on connection errors,
	 * other status codes or read failures. A null msgResult or method throws inside the try block,
	 * so it also yields an empty string.
	 */
	public String requestHttp(Context context, String msgResult, String method) {
		Log.d("aldemex", "mUrl====" + mUrl);

		String result = "";
		HttpURLConnection connect = null;
		// The loop body runs exactly once. The breaks only give an early exit, and the failure
		// path sets connect to null.
		do {

			try {
				URL url = new URL(mUrl);
				connect = (HttpURLConnection) url.openConnection();
				// A read gives up after 10 seconds without data, and connecting gives up after 30
				// seconds.
				connect.setReadTimeout(10000);
				connect.setConnectTimeout(30000);
				connect.setDoInput(true);
				connect.setUseCaches(false);
				connect.setRequestProperty("content-type", "text/html");
				if (method.equals("GET")) {
					connect.setRequestMethod("GET");
				} else if (method.equals("PUT")) {
					connect.setRequestMethod("PUT");
				} else if (method.equals("POST")) {
					connect.setDoOutput(true);
					connect.setRequestMethod("POST");
					// POST replaces the text/html content type set above with application/json and
					// enables output, which getOutputStream below requires.
					connect.setRequestProperty("content-type", "application/json");
				}
				connect.connect();

				// The body is written only for a non-empty POST payload and is copied in chunks of
				// up to 1024 bytes, so a 2500-byte payload goes out as 1024, 1024 and 452 bytes. A
				// write error is only printed, so the response is still read.
				if ((!msgResult.equals("")) && (method.equals("POST"))) {
					OutputStream outputStream = connect.getOutputStream();
					InputStream is = new ByteArrayInputStream(msgResult.getBytes("UTF-8"));
					BufferedInputStream bis = new BufferedInputStream(is);

					int BUFFER_SIZE = 1024;
					byte[] buf = new byte[BUFFER_SIZE];
					int size = 0;
					try {
						while ((size = bis.read(buf)) != -1) {
							outputStream.write(buf, 0, size);
						}
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						try {
							bis.close();
							outputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} catch (Exception ex) {
				Log.e(TAG, "Exception error.", ex);
				connect = null;
				break;
			}
			break;
		} while (true);

		if (connect == null) {
			return result;
		}

		try {
			Log.d(TAG, "connect.getResponseCode():" + connect.getResponseCode());
			// getResponseCode sends the request if that has not happened yet and waits for the
			// status line. Only status 200 leads to reading the body; other codes leave result
			// empty.
			if (connect.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.d(TAG, "connect failed!");
			} else {
				InputStream resultIs = connect.getInputStream();
				result = inputStream2String(resultIs);
				Log.d("HttpsClient", "result" + result);
				
				if (connect != null) {
					connect.disconnect();
				}
			}
		} catch (IOException e) {
			Log.e(TAG, "Exception error.", e);
		}

		return result;
	}

	/**
	 * Reads the stream one byte at a time until end of stream and decodes the bytes with the
	 * platform default charset. The stream is not closed here.
	 */
	public static String inputStream2String(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int i = -1;
		while ((i = is.read()) != -1) {
			baos.write(i);
		}
		return baos.toString();
	}
}
