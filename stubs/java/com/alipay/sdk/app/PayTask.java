/*
 * Stand-in for the Alipay client (not the real Alipay SDK), written from what
 * com.evtenix.game.issue.ui.YXRechargeBaoActivity needs.
 * Billing: it answers UNPAID ("resultStatus={6001};memo={unpaid: cancelled by the user};result={}")
 * unless a test calls setPaid(true). It shows no screen and makes no network call.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	/** resultStatus of a paid answer. */
	public static final String STATUS_PAID = "9000";
	/** resultStatus of an unpaid answer: cancelled by the user. */
	public static final String STATUS_UNPAID = "6001";

	private static volatile boolean sPaid = false;
	private static volatile String sLastOrderInfo;

	/** The client's screen would show over activity; the stand-in shows none. */
	public PayTask(Activity activity) {
	}

	/**
	 * Stands for the user paying (or not) the order described by orderInfo; it blocks like the
	 * client's own call, so callers run it on a worker thread.
	 *
	 * @return "resultStatus={code};memo={text};result={orderInfo or empty}"
	 */
	public String pay(String orderInfo) {
		sLastOrderInfo = orderInfo;
		if (sPaid) {
			return "resultStatus={" + STATUS_PAID + "};memo={paid};result={" + orderInfo + "}";
		}
		return "resultStatus={" + STATUS_UNPAID + "};memo={unpaid: cancelled by the user};result={}";
	}

	/** Test hook: true makes every later pay() answer paid; false (the default) unpaid. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	/** Test hook: the orderInfo of the last pay() call, or null. */
	public static String getLastOrderInfo() {
		return sLastOrderInfo;
	}

	/** Test hook: back to answering unpaid, forgetting the last order. */
	public static void reset() {
		sPaid = false;
		sLastOrderInfo = null;
	}
}
