/*
 * Wraps android.util.Log so that each call is dropped when SHOW_LOG is false or the message is
 * null; one-argument forms log under LOGTAG, two-argument forms under the caller's tag.
 */
package com.evtenix.game.issue.util;

import android.util.Log;

public class YXLog {
	/**
	 * Public and mutable, default false, so nothing is logged until set to true; read on every
	 * call, so toggling takes effect immediately.
	 */
	public static boolean SHOW_LOG = false;
	public static final String LOGTAG = "游戏SDK";

	public static void v(String msg) {
		// The null check keeps a null message from reaching Log.
		if (msg == null || !SHOW_LOG)
			return;

		Log.v(LOGTAG, msg);
	}

	public static void d(String msg) {
		if (msg == null || !SHOW_LOG)
			return;

		Log.d(LOGTAG, msg);
	}
	
	public static void d(String tag, String msg) {
		if (msg == null || !SHOW_LOG)
			return;

		Log.d(tag, msg);
	}
	
	public static void i(String msg) {
		if (msg == null || !SHOW_LOG)
			return;

		Log.i(LOGTAG, msg);
	}

	public static void e(String msg) {
		if (msg == null || !SHOW_LOG)
			return;
		Log.e(LOGTAG, msg);
	}

	public static void v(String location, String msg) {
		if (msg == null || !SHOW_LOG)
			return;
		Log.v(location, msg);
	}
	
	public static void i(String location, String msg) {
		if (msg == null || !SHOW_LOG)
			return;
		Log.i(location, msg);
	}
	
	public static void e(String location, String msg) {
		if (msg == null || !SHOW_LOG)
			return;
		Log.e(location, msg);
	}
}
