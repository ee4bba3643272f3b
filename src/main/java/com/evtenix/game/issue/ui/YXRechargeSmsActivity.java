/*
 * Runs an SMS recharge through the SkyPayServer SDK and reports the outcome as a broadcast. The
 * amount is either fixed by YXDefine for a goods purchase or typed by the user, with mWatcher
 * updating the product and promotion text. On a pay click, onClick checks the amount against zero
 * and the pay-info limit, then startRecharge places an order with YXServiceMgmt.payBay on a worker
 * thread. mHandler then initialises the SDK with itself and starts the SDK's pay screen with the
 * returned order info, and it parses the SDK's key=value result into mRetCode. finishAct
 * broadcasts that code. A receiver for ACTION_GET_PAY_SUCCESS loads the SMS pay info that supplies
 * the description and the amount limit.
 */
package com.evtenix.game.issue.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mellario.pay.sdk.SkyPayServer;
import com.evtenix.game.issue.app.YXServiceMgmt;
import com.evtenix.game.issue.model.YXOrderInfo;
import com.evtenix.game.issue.model.YXPayActInfo;
import com.evtenix.game.issue.model.YXPayInfo;
import com.evtenix.game.issue.util.YXDefine;
import com.evtenix.game.issue.util.YXPayInfoUtil;
import com.evtenix.game.issue.util.YXUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 短信充值界面。
 */
public class YXRechargeSmsActivity extends Activity implements OnClickListener {
	/**
	 * Keys in the SDK's key=value result string; the handler reads msg_code and pay_status.
	 */
	public static final String STRING_MSG_CODE = "msg_code";
	public static final String STRING_ERROR_CODE = "error_code";
	public static final String STRING_PAY_PRICE = "pay_price";
	public static final String STRING_PAY_STATUS = "pay_status";
	public static final String STRING_CHARGE_STATUS = "3rdpay_status";

	private View mView;
	private FrameLayout mLayEdit;
	private LinearLayout mLayLoading;
	private LinearLayout mLayInput;
	private EditText mEtAmount;
	private TextView mTvAmount;
	private TextView mTvRole;
	private TextView mTvProduct;
	private TextView mTvActDesc;
	private TextView mTvDesc;
	private Button mBtnPay;

	private ProgressDialog mProgressDialog;
	/**
	 * Result code carried by the broadcast: 0 for success and -99 for failure. It is first set
	 * from payBay, then overwritten by the SDK result.
	 */
	private int mRetCode = -99;
	/**
	 * Amount taken from the input when Pay is clicked, in the units the user types; payBay
	 * receives it multiplied by 100.
	 */
	private long mSelectMoney = 0;
	/**
	 * Stays null until the ACTION_GET_PAY_SUCCESS broadcast arrives, and while it is null the
	 * amount limit is not checked.
	 */
	private YXPayInfo mPayInfo;
	private final int MSG_RECHARGE_REQUEST_FAIL = -200;
	private final int MSG_SMS_REQUEST = 203;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = YXUtil.getLayout(this, "yx_recharge_sms");
		setContentView(mView);
		init();
		// The receiver is registered after init because onReceive writes to views that init binds.
		IntentFilter filter = new IntentFilter();
		filter.addAction(YXRechargeMainActivity.ACTION_GET_PAY_SUCCESS);
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Puts the cursor after the existing amount each time the screen returns.
		mEtAmount.setSelection(mEtAmount.getText().length());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissProgressDialog();
		// Any exception from unregistering is only printed, so the rest of teardown is not
		// interrupted.
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() {
		mLayEdit = (FrameLayout) YXUtil.getView(this, "yx_recharge_head_lay2", mView);
		mLayLoading = (LinearLayout) YXUtil.getView(this, "yx_loading_lay", mView);
		mLayInput = (LinearLayout) YXUtil.getView(this, "yx_recharge_head_lay0", mView);
		mEtAmount = (EditText) YXUtil.getView(this, "yx_recharge_head_edit", mView);
		mTvAmount = (TextView) YXUtil.getView(this, "yx_recharge_head_text", mView);
		mTvProduct = (TextView) YXUtil.getView(this, "yx_recharge_head_tv_product", mView);
		mTvRole = (TextView) YXUtil.getView(this, "yx_recharge_head_tv_role", mView);
		mTvDesc = (TextView) YXUtil.getView(this, "yx_recharge_list_item_sms_desc", mView);
		mBtnPay = (Button) YXUtil.getView(this, "yx_recharge_list_item_sms_btn", mView);
		mTvActDesc = (TextView) YXUtil.getView(this, "yx_recharge_head_tv_desc", mView);

		mLayLoading.setVisibility(View.GONE);
		mEtAmount.setVisibility(View.VISIBLE);
		mTvAmount.setVisibility(View.GONE);
		mTvRole.setText(YXDefine.sRoleName);
		// For a goods purchase the amount is fixed and the watcher is never attached; otherwise
		// the field is editable and tapping the input row opens the keyboard.
		if (YXDefine.sIsPayGoods) {
			mLayEdit.setBackgroundResource(YXUtil.getDrawable(this, "yx_item_bg2"));
			mEtAmount.setEnabled(false);
			mTvProduct.setText(getString(YXUtil.getString(this, "yx_recharge_product_name_text")) + YXDefine.sGoodsName);
		} else {
			mEtAmount.setEnabled(true);
			mEtAmount.addTextChangedListener(mWatcher);
			mLayInput.setOnClickListener(this);
		}
		// In the editable case the watcher is already attached here, so this first setText fills
		// the product and promotion text for the initial amount.
		mEtAmount.setText(String.valueOf(YXDefine.sMoney));
		mBtnPay.setOnClickListener(this);
		mTvActDesc.setOnClickListener(this);
	}

	/**
	 * Hides the promotion line when no promotion matches the amount and shows its title otherwise.
	 */
	private void setActDesc(long money) {
		YXPayActInfo actInfo = YXPayInfoUtil.getPayActInfo(money);
		if (actInfo == null) {
			mTvActDesc.setVisibility(View.GONE);
		} else {
			mTvActDesc.setVisibility(View.VISIBLE);
			mTvActDesc.setText(actInfo.title);
		}
	}

	private TextWatcher mWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// An empty field counts as 0. With an example rate of 10, typing 25 shows 2.5 followed
			// by the unit, because the division is done in double.
			String handlerMoney = s.toString();
			if ("".equals(handlerMoney)) {
				handlerMoney = "0";
			}
			mTvProduct.setText(getString(YXUtil.getString(YXRechargeSmsActivity.this,
					"yx_recharge_product_name_text"))
					+ (Double.parseDouble(handlerMoney) / YXDefine.sExchangeRate) + YXDefine.sUnit);
			setActDesc(Long.parseLong(handlerMoney));
		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (YXRechargeMainActivity.ACTION_GET_PAY_SUCCESS.equals(action)) {
				// Once the pay info is loaded, shows its comment when non-empty and re-evaluates
				// the promotion for the current amount.
				mPayInfo = YXPayInfoUtil.getPayInfo(YXDefine.TYPE_PAY_SMS);
				if (mPayInfo != null && !TextUtils.isEmpty(mPayInfo.comment)) {
					mTvDesc.setText(mPayInfo.comment);
				}
				String amount = mEtAmount.getText().toString();
				setActDesc(TextUtils.isEmpty(amount) ? 0 : Long.parseLong(amount));
			}
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == mBtnPay.getId()) {
			String txt = mEtAmount.getText().toString();
			// An empty amount and a zero amount are both rejected before any order is placed.
			if (TextUtils.isEmpty(txt) || Long.parseLong(txt) == 0) {
				Toast.makeText(this, getString(YXUtil.getString(this, "yx_recharge_input_none_text")), Toast.LENGTH_SHORT).show();
				return;
			}
			mSelectMoney = Long.parseLong(txt);
			// The limit applies only when it is positive. For example, with a limit of 50 an
			// amount of 60 shows tishidesc and places no order.
			if (mPayInfo != null && mPayInfo.moneylimit > 0 && mSelectMoney > mPayInfo.moneylimit) {
				Toast.makeText(this, mPayInfo.tishidesc, Toast.LENGTH_SHORT).show();
				return;
			}
			startRecharge();
		} else if (id == mLayInput.getId()) {
			YXUtil.showSoftInput(mEtAmount);
		} else if (id == mTvActDesc.getId()) {
			String amount = mEtAmount.getText().toString();
			YXPayActInfo actInfo = YXPayInfoUtil.getPayActInfo(TextUtils.isEmpty(amount) ? 0 : Long.parseLong(amount));
			if(actInfo != null) {
				// Opens the promotion details for the current amount; nothing opens if no
				// promotion matches it.
				new YXRechargeDialog().showDialog(this, "活动说明", actInfo.content);
			}
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Once the recharge centre has closed this tab, a late answer starts no payment.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 1000:
				// SDK pay result, formatted as key=value pairs joined by '&'
				String ret = (String) msg.obj;
				Map<String, String> map = new HashMap<String, String>();
				// Splitting on both '&' and '=' puts keys at even indexes and values at odd ones.
				// For example, "msg_code=100&pay_status=100" becomes [msg_code, 100, pay_status,
				// 100]. split drops a trailing empty value, so a last key without one is left out.
				String[] strs = ret.split("&|=");
				for (int i = 0; i + 1 < strs.length; i += 2) {
					map.put(strs[i], strs[i + 1]);
				}
				// Only msg_code 100 together with pay_status 100 sets mRetCode to 0. For example,
				// "msg_code=100" without a pay_status gives -99, and every outcome ends in
				// finishAct.
				int msgcode = Integer.parseInt(map.get(STRING_MSG_CODE));
				if (msgcode == 100) {
					if (map.get(STRING_PAY_STATUS) == null) {
						mRetCode = -99;
						finishAct();
						return;
					}
					int status = Integer.parseInt(map.get(STRING_PAY_STATUS));
					if (status == 100) {
						mRetCode = 0;
					} else {
						mRetCode = -99;
					}
					finishAct();
				} else {
					mRetCode = -99;
					finishAct();
				}
				break;
			// The order was placed: the SDK is initialised with this handler so its pay result
			// comes back here, then its pay screen starts with the order info. A non-zero return
			// from either call reports failure immediately.
			case MSG_SMS_REQUEST:
				dismissProgressDialog();
				try {
					int msg_result = SkyPayServer.getInstance().init(mHandler);
					if (msg_result != 0) {
						mRetCode = -99;
						finishAct();
					} else {
						Bundle bundle = msg.getData();
						int ret_start = SkyPayServer.getInstance().startActivityAndPay(YXRechargeSmsActivity.this,
								bundle.getString("orderinfo"));
						if (ret_start != 0) {
							mRetCode = -99;
							finishAct();
						}
					}
				} catch (Exception e) {
					// An exception from the SDK calls goes through the same failure path as a
					// failed order, which shows a toast and broadcasts -99.
					mHandler.sendEmptyMessage(MSG_RECHARGE_REQUEST_FAIL);
				}
				break;
			case MSG_RECHARGE_REQUEST_FAIL:
				Toast.makeText(YXRechargeSmsActivity.this,
						getString(YXUtil.getString(YXRechargeSmsActivity.this, "yx_request_fail_text")), Toast.LENGTH_LONG).show();
				dismissProgressDialog();
				mRetCode = -99;
				finishAct();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Sends mRetCode in a broadcast with action ACTION_RECHARGE_RESULT and extra "retCode"; this
	 * activity does not call finish itself.
	 */
	private void finishAct() {
		Intent data = new Intent(YXRechargeMainActivity.ACTION_RECHARGE_RESULT);
		data.putExtra("retCode", mRetCode);
		sendBroadcast(data);
	}

	private void showProgressDialog() {
		// Cancelable, so the user can dismiss the dialog, but the order thread keeps running and
		// still posts its result.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage(getString(YXUtil.getString(this, "yx_recharge_pay_loading_text")));
		mProgressDialog.show();
	}

	/**
	 * The null check and reset let both onDestroy and the handler call this more than once.
	 */
	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	private void startRecharge() {
		showProgressDialog();
		new Thread() {
			@Override
			public void run() {
				YXServiceMgmt mgmt = new YXServiceMgmt();
				YXOrderInfo info = new YXOrderInfo();
				// Both amounts are multiplied by 100; for example, an entered 6 with sMoney 6
				// sends 600 and 600.
				int payRet = mgmt.payBay(YXRechargeSmsActivity.this, YXDefine.TYPE_PAY_SMS, mSelectMoney * 100, "", "",
						YXDefine.sOrderId, YXDefine.sOrderTime, YXDefine.sMoney * 100, YXDefine.sNotifyUrl, info);
				// payBay's return is stored before the branch, so a failed order also leaves its
				// code in mRetCode until the fail message sets -99.
				mRetCode = payRet;
				if (payRet == 0) {
					Bundle bundle = new Bundle();
					bundle.putString("orderinfo", info.orderinfo);
					Message msg = mHandler.obtainMessage();
					msg.setData(bundle);
					msg.what = MSG_SMS_REQUEST;
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(MSG_RECHARGE_REQUEST_FAIL);
				}
			}
		}.start();
	}
}
