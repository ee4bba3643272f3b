/*
 * Performs a blocking HTTP GET with 15-second connect and read timeouts and returns the body as a
 * UTF-8 string. It returns null for any non-200 status or any exception, so callers only need a
 * null check.
 */
package com.evtenix.game.issue.net;

import android.content.Context;

import com.evtenix.game.issue.util.YXLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP 请求工具类。会阻塞调用线程，只能在工作线程中调用。
 */
public class YXHttpClient {
	/**
	 * In milliseconds; the read timeout applies to each read separately, so a slow response can
	 * take longer than 15 s in total.
	 */
	private static final int TIMEOUT = 15 * 1000;

	/**
	 * 发送GET请求
	 *
	 * @return HTTP 200 时返回响应内容（UTF-8），其他状态或出错时返回null
	 */
	public static String doGetMethod(Context context, String url) {
		YXLog.d("doGetMethod url: " + url);
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setUseCaches(false);

			int code = conn.getResponseCode();
			// Any other status, including other 2xx codes such as 204, returns null without the
			// body being read.
			if (code != HttpURLConnection.HTTP_OK) {
				YXLog.e("doGetMethod response code: " + code);
				return null;
			}

			in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			// The bytes are collected first and decoded once, so a multi-byte UTF-8 character
			// split across two 4096-byte reads stays intact.
			String resp = out.toString("UTF-8");
			YXLog.d("doGetMethod response: " + resp);
			return resp;
		} catch (Exception e) {
			YXLog.e("doGetMethod error: " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
