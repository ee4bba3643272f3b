/*
 * Stand-in for the UnionPay SDK's launcher com.unionpay.UPPayAssistExV2 (not the real SDK).
 * startPayByJAR opens the given pay activity for a result; the pay activity answers with the
 * extra "pay_result" (see com.unionpay.uppay.PayActivityEx, also a stand-in).
 */
package com.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class UPPayAssistExV2 {
	/** Request code of the pay activity (YXRechargeUnionActivity.onActivityResult reads any). */
	private static final int REQUEST_CODE_PAY = 10;

	/**
	 * Opens payActivity for a result with the transaction number tn and the mode ("00" from the
	 * app). reserved is passed null by the app and not used.
	 */
	public static void startPayByJAR(Activity activity, Class<?> payActivity, String tn, String mode,
			String reserved) {
		Log.d("UPPayAssistExV2", "startPayByJAR tn=" + tn + " mode=" + mode);
		Intent intent = new Intent(activity, payActivity);
		// Read by the pay activity under these names.
		intent.putExtra("tn", tn);
		intent.putExtra("mode", mode);
		activity.startActivityForResult(intent, REQUEST_CODE_PAY);
	}
}
