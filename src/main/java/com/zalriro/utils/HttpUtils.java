/*
 * Sends GET or form-encoded POST requests with 10 s connect and read timeouts and returns the body
 * as UTF-8 text, or null on an IOException or a non-200 status. Both paths hand the prepared
 * connection to read, which gets the status, collects the body and disconnects. isNetworkAvailable
 * only forwards to AppUtils.
 */
package com.zalriro.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * HttpUtils.java
 * HTTP 请求
 */
public class HttpUtils {
	private static final int TIMEOUT = 10 * 1000;

	/**
	 * GET 请求
	 * @param url 地址
	 * @return 响应内容，请求失败时为 null
	 */
	public static String doGet(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			return read(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * POST 请求，参数以表单编码发送
	 * @param params 参数
	 * @param url 地址
	 * @return 响应内容，请求失败时为 null
	 */
	public static String doPost(List<NameValuePair> params, String url) {
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				// Names and values are URL-encoded as UTF-8, so the pair ("name", "a b") becomes
				// name=a+b, and a null value still sends the name followed by "=".
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
				if (pair.getValue() != null) {
					form.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
				}
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			return read(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String read(HttpURLConnection conn) throws IOException {
		try {
			// Asking for the status is what sends a GET; a redirect or error status returns null
			// without reading any body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				body.write(buffer, 0, len);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Runs on the null return and on exceptions too, so the connection is released on
			// every path.
			conn.disconnect();
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		return AppUtils.isNetworkAvailable(context);
	}
}
