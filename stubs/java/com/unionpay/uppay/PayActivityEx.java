/*
 * Stand-in for the UnionPay SDK's pay activity com.unionpay.uppay.PayActivityEx (not the real SDK).
 * Nothing is shown: on create it finishes with RESULT_OK and the extra "pay_result": "fail" when the
 * intent has no transaction number ("tn"), "cancel" (not paid) by default, "success" only when a
 * test called setPaid(true). YXRechargeUnionActivity takes only "success" (any case) as paid.
 */
package com.unionpay.uppay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

public class PayActivityEx extends Activity {
	private static volatile boolean sPaid = false;

	/**
	 * Test hook: true makes the next payments answer paid; false (the default) unpaid.
	 */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Put there by com.unionpay.UPPayAssistExV2.startPayByJAR.
		String tn = getIntent().getStringExtra("tn");
		String payResult;
		if (TextUtils.isEmpty(tn)) {
			payResult = "fail";
		} else if (sPaid) {
			payResult = "success";
		} else {
			payResult = "cancel";
		}
		Log.d("PayActivityEx", "tn=" + tn + " pay_result=" + payResult);
		Intent data = new Intent();
		data.putExtra("pay_result", payResult);
		setResult(RESULT_OK, data);
		finish();
	}
}
