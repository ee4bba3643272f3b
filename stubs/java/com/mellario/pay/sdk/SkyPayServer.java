/*
 * Stand-in for the SMS pay SDK's com.mellario.pay.sdk.SkyPayServer (not the real SDK). No SMS is
 * sent and no pay screen is shown: the result goes to the Handler given to init, later on that
 * handler's looper, as the message YXRechargeSmsActivity reads (what 1000, obj a key=value string
 * joined by '&'). It answers unpaid unless a test called setPaid(true).
 */
package com.mellario.pay.sdk;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.mellario.pay.app.PayApplication;

public class SkyPayServer {
	private static final String TAG = "SkyPayServer";

	/** Return codes of init and startActivityAndPay: 0 is success (the activity fails on any other). */
	private static final int RET_OK = 0;
	private static final int RET_NOT_INITED = -1;
	private static final int RET_BAD_PARAMS = -2;

	/** msg.what of the result message (YXRechargeSmsActivity.mHandler case 1000). */
	private static final int MSG_WHAT_TO_APP = 1000;
	/** msg_code of a pay result and pay_status of a paid / an unpaid one (100 and 100 mean paid). */
	private static final int MSG_CODE_PAY_RESULT = 100;
	private static final int PAY_STATUS_SUCCESS = 100;
	private static final int PAY_STATUS_FAIL = 102;
	private static final int ERROR_CODE_NOT_PAID = 1;

	private static SkyPayServer sInstance = null;
	private static volatile boolean sPaid = false;

	private Handler mHandler = null;

	private SkyPayServer() {
	}

	public static synchronized SkyPayServer getInstance() {
		if (sInstance == null) {
			sInstance = new SkyPayServer();
		}
		return sInstance;
	}

	/**
	 * Test hook: true makes the next payments answer paid; false (the default) unpaid.
	 */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	/**
	 * Keeps the handler that gets the pay results. Fails when the handler is null or the SDK's
	 * application hook (PayApplication.applicationOnCreat) never ran.
	 */
	public int init(Handler handler) {
		if (handler == null || PayApplication.getAppContext() == null) {
			Log.d(TAG, "init failed");
			return RET_NOT_INITED;
		}
		mHandler = handler;
		return RET_OK;
	}

	/**
	 * Starts a payment with the order's pay parameters (the server's order info, passed through as
	 * is). The result is posted to the init handler; the return value only says whether it started.
	 */
	public int startActivityAndPay(Activity activity, String params) {
		final Handler handler = mHandler;
		if (handler == null) {
			return RET_NOT_INITED;
		}
		if (activity == null || TextUtils.isEmpty(params)) {
			return RET_BAD_PARAMS;
		}
		final String result;
		if (sPaid) {
			result = "msg_code=" + MSG_CODE_PAY_RESULT + "&pay_status=" + PAY_STATUS_SUCCESS;
		} else {
			result = "msg_code=" + MSG_CODE_PAY_RESULT + "&pay_status=" + PAY_STATUS_FAIL
					+ "&error_code=" + ERROR_CODE_NOT_PAID;
		}
		Log.d(TAG, "startActivityAndPay params=" + params + " result=" + result);
		// Queued, not delivered inside this call.
		handler.sendMessage(handler.obtainMessage(MSG_WHAT_TO_APP, result));
		return RET_OK;
	}
}
