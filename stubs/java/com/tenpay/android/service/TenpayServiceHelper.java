/*
 * Stand-in for the Tenpay SDK's com.tenpay.android.service.TenpayServiceHelper (not the real SDK).
 * No payment service is bound: pay() answers through the caller's Handler, later on its looper, with
 * a message (the caller's what, obj a JSON text with "statusCode"; "0" is paid), as
 * YXRechargeCftActivity reads it. It answers unpaid unless a test called setPaid(true).
 */
package com.tenpay.android.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TenpayServiceHelper {
	private static final String TAG = "TenpayServiceHelper";

	/** statusCode values of the pay result: "0" paid, otherwise not paid. */
	private static final String STATUS_SUCCESS = "0";
	private static final String STATUS_NOT_PAID = "1";
	private static final String STATUS_BAD_PARAMS = "2";

	private static volatile boolean sPaid = false;
	private static volatile boolean sServiceInstalled = true;

	private final Context mContext;
	private boolean mLogEnabled = false;

	public TenpayServiceHelper(Context context) {
		mContext = context;
	}

	/**
	 * Test hook: true makes the next payments answer paid; false (the default) unpaid.
	 */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	/**
	 * Test hook: false makes isTenpayServiceInstalled answer false (default true).
	 */
	public static void setServiceInstalled(boolean installed) {
		sServiceInstalled = installed;
	}

	public void setLogEnabled(boolean enabled) {
		mLogEnabled = enabled;
	}

	/**
	 * Whether the pay service of at least that version is installed.
	 */
	public boolean isTenpayServiceInstalled(int minVersion) {
		log("isTenpayServiceInstalled " + minVersion + " -> " + sServiceInstalled);
		return sServiceInstalled;
	}

	/**
	 * Offers to install the pay service (kept under path). There is nothing to install here: the
	 * dialog can only be cancelled, which calls cancelListener.
	 */
	public void installTenpayService(DialogInterface.OnCancelListener cancelListener, String path) {
		log("installTenpayService " + path);
		AlertDialog dialog = new AlertDialog.Builder(mContext)
				.setMessage("Tenpay service is not installed")
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						d.cancel();
					}
				})
				.setCancelable(true)
				.create();
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
	}

	/**
	 * Pays the order in values (token_id, bargainor_id). The result is posted to handler with that
	 * what.
	 */
	public void pay(Map<String, String> values, Handler handler, int what) {
		String status;
		if (values == null || TextUtils.isEmpty(values.get("token_id"))
				|| TextUtils.isEmpty(values.get("bargainor_id"))) {
			status = STATUS_BAD_PARAMS;
		} else if (sPaid) {
			status = STATUS_SUCCESS;
		} else {
			status = STATUS_NOT_PAID;
		}
		JSONObject result = new JSONObject();
		try {
			result.put("statusCode", status);
			result.put("info", STATUS_SUCCESS.equals(status) ? "paid" : "not paid");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		log("pay " + values + " -> " + result);
		// Queued, not delivered inside this call.
		handler.sendMessage(handler.obtainMessage(what, result.toString()));
	}

	private void log(String text) {
		if (mLogEnabled) {
			Log.d(TAG, text);
		}
	}
}
