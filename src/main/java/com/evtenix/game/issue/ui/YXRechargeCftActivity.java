/*
 * Lets the player enter or confirm a recharge amount, asks the service layer for an order on a
 * worker thread, then hands the returned token to the Tenpay payment service and reports the
 * outcome. init fills the views from the static values in YXDefine. When goods are bought the
 * amount is locked; otherwise a text watcher keeps the product line and activity text in step with
 * what is typed. Pressing pay checks the amount against the pay-info limit, then startRecharge
 * posts MSG_CFT_REQUEST or MSG_RECHARGE_REQUEST_FAIL to mHandler, and the payment result comes
 * back to the same handler as MSG_CFT_RESULT. Failures and payment results end in finishAct, which
 * broadcasts mRetCode to the recharge centre.
 */
package com.evtenix.game.issue.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tenpay.android.service.TenpayServiceHelper;
import com.evtenix.game.issue.app.YXServiceMgmt;
import com.evtenix.game.issue.model.YXOrderInfo;
import com.evtenix.game.issue.model.YXPayActInfo;
import com.evtenix.game.issue.model.YXPayInfo;
import com.evtenix.game.issue.util.YXDefine;
import com.evtenix.game.issue.util.YXPayInfoUtil;
import com.evtenix.game.issue.util.YXUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class YXRechargeCftActivity extends Activity implements View.OnClickListener {
	private View mView;
	private FrameLayout mLayEdit;
	private LinearLayout mLayLoading, mLayInput;
	private EditText mEtAmount;
	private TextView mTvAmount, mTvProduct, mTvRole, mTvDesc, mTvActDesc;
	private Button mBtnPay;
	private ProgressDialog mProgressDialog;
	private YXPayInfo mPayInfo;

	/**
	 * 0 means paid and -99 means failed; the worker thread sets it from payBay, the handler
	 * overwrites it, and finishAct broadcasts it.
	 */
	private int mRetCode = -99;
	/**
	 * Amount in whole units as typed; startRecharge sends it times 100, so 6 goes out as 600.
	 */
	private long mSelectMoney = 0;
	/**
	 * What codes for mHandler; MSG_CFT_RESULT is also passed to tenpayHelper.pay so the payment
	 * answer arrives in the same handler.
	 */
	private final int MSG_RECHARGE_REQUEST_FAIL = -200;
	private final int MSG_CFT_REQUEST = 203;
	private final int MSG_CFT_RESULT = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = YXUtil.getLayout(this, "yx_recharge_cft");
		setContentView(mView);
		init();
		IntentFilter filter = new IntentFilter();
		filter.addAction(YXRechargeMainActivity.ACTION_GET_PAY_SUCCESS);
		// Registered here and unregistered in onDestroy, so pay-info reloads refresh this screen
		// only while it exists.
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Puts the cursor after the last digit, so with "10" it sits at position 2 and new digits
		// are appended.
		mEtAmount.setSelection(mEtAmount.getText().length());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The progress dialog is closed first so it does not outlive the window; an unregister
		// error is only logged so destruction still completes.
		dismissProgressDialog();
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() {
		mLayEdit = (FrameLayout) YXUtil.getView(this,
				"yx_recharge_head_lay2", mView);
		mLayLoading = (LinearLayout) YXUtil.getView(this,
				"yx_loading_lay", mView);
		mLayInput = (LinearLayout) YXUtil.getView(this,
				"yx_recharge_head_lay0", mView);
		mEtAmount = (EditText) YXUtil.getView(this,
				"yx_recharge_head_edit", mView);
		mTvAmount = (TextView) YXUtil.getView(this,
				"yx_recharge_head_text", mView);
		mTvProduct = (TextView) YXUtil.getView(this,
				"yx_recharge_head_tv_product", mView);
		mTvRole = (TextView) YXUtil.getView(this,
				"yx_recharge_head_tv_role", mView);
		mTvDesc = (TextView) YXUtil.getView(this,
				"yx_recharge_list_item_cft_desc", mView);
		mBtnPay = (Button) YXUtil
				.getView(this, "yx_recharge_list_item_cft_btn", mView);
		mTvActDesc = (TextView) YXUtil.getView(this,
				"yx_recharge_head_tv_desc", mView);
		mLayLoading.setVisibility(View.GONE);
		mEtAmount.setVisibility(View.VISIBLE);
		mTvAmount.setVisibility(View.GONE);
		mTvRole.setText(YXDefine.sRoleName);
		// Buying goods fixes the amount: the field is disabled and the product line shows the
		// goods name. A free amount gets the watcher and a tappable input row.
		if (YXDefine.sIsPayGoods) {
			mLayEdit.setBackgroundResource(YXUtil.getDrawable(this,
					"yx_item_bg2"));
			mEtAmount.setEnabled(false);
			mTvProduct.setText(getString(YXUtil.getString(this,
					"yx_recharge_product_name_text")) + YXDefine.sGoodsName);
		} else {
			mEtAmount.setEnabled(true);
			mEtAmount.addTextChangedListener(mWatcher);
			mLayInput.setOnClickListener(this);
		}
		// For a free amount the watcher is already attached, so this setText at once fills the
		// product line and activity text from sMoney.
		mEtAmount.setText(String.valueOf(YXDefine.sMoney));
		mBtnPay.setOnClickListener(this);
		mTvActDesc.setOnClickListener(this);

		mPayInfo = YXPayInfoUtil.getPayInfo(YXDefine.TYPE_PAY_CFT);
		// The comment replaces the layout text only when present; a missing pay info keeps the
		// default description.
		if (mPayInfo != null && !TextUtils.isEmpty(mPayInfo.comment)) {
			mTvDesc.setText(mPayInfo.comment);
		}
		// Needed for the goods case, where no watcher runs to set the activity text.
		setActDesc(YXDefine.sMoney);
	}

	private void setActDesc(long money) {
		// Shows the title of the activity that matches this amount and hides the text when none
		// matches.
		YXPayActInfo info = YXPayInfoUtil.getPayActInfo(money);
		if (info == null) {
			mTvActDesc.setVisibility(View.GONE);
		} else {
			mTvActDesc.setVisibility(View.VISIBLE);
			mTvActDesc.setText(info.title);
		}
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == mBtnPay.getId()) {
			String money = mEtAmount.getText().toString();
			// An empty field or a zero amount is rejected here.
			if (TextUtils.isEmpty(money) || Long.parseLong(money) == 0) {
				Toast.makeText(
						this,
						getString(YXUtil.getString(this,
								"yx_recharge_input_none_text")),
						Toast.LENGTH_SHORT).show();
			} else {
				mSelectMoney = Long.parseLong(money);
				// A limit of 0 or less means no limit; with a limit of 500, an amount of 600 only
				// shows tishidesc and starts nothing.
				if (mPayInfo != null && mPayInfo.moneylimit > 0
						&& mSelectMoney > mPayInfo.moneylimit) {
					Toast.makeText(this, mPayInfo.tishidesc, Toast.LENGTH_SHORT)
							.show();
				} else {
					startRecharge();
				}
			}
		} else if (id == mLayInput.getId()) {
			YXUtil.showSoftInput(mEtAmount);
		} else if (id == mTvActDesc.getId()) {
			String amount = mEtAmount.getText().toString();
			// An empty field is looked up as amount 0.
			YXPayActInfo info = YXPayInfoUtil.getPayActInfo(TextUtils.isEmpty(amount) ? 0 : Long.parseLong(amount));
			if (info != null) {
				YXRechargeDialog dialog = new YXRechargeDialog();
				dialog.showDialog(this, "活动说明", info.content);
			}
		}
	}

	/**
	 * Refreshes the description and activity text when pay info is reloaded, for the amount in the
	 * field.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (YXRechargeMainActivity.ACTION_GET_PAY_SUCCESS.equals(action)) {
				// Reloads the pay info for this pay type and recomputes the activity text for the
				// current field value.
				mPayInfo = YXPayInfoUtil.getPayInfo(YXDefine.TYPE_PAY_CFT);
				if (mPayInfo != null
						&& !TextUtils.isEmpty(mPayInfo.comment)) {
					mTvDesc.setText(mPayInfo.comment);
				}
				String amount = mEtAmount.getText().toString();
				setActDesc(TextUtils.isEmpty(amount) ? 0 : Long.parseLong(amount));
			}
		}
	};

	private TextWatcher mWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String amount = s.toString();
			// An empty field counts as 0, so both parse calls below succeed and the product line
			// shows a zero amount.
			if ("".equals(amount)) {
				amount = "0";
			}
			// The product line shows the amount divided by sExchangeRate plus sUnit; for example
			// 10 with a rate of 10 shows 1.0 followed by the unit.
			mTvProduct
					.setText(getString(YXUtil.getString(YXRechargeCftActivity.this,
							"yx_recharge_product_name_text"))
							+ Double.parseDouble(amount) / YXDefine.sExchangeRate
							+ YXDefine.sUnit);
			setActDesc(Long.parseLong(amount));
		}
	};

	private void finishAct() {
		// The broadcast is limited to this app's package; the screen itself is not finished here.
		Intent it = new Intent(YXRechargeMainActivity.ACTION_RECHARGE_RESULT);
		it.setPackage(getPackageName());
		it.putExtra("retCode", mRetCode);
		sendBroadcast(it);
	}

	/**
	 * 显示加载对话框
	 */
	private void showProgressDialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		// Cancelling only hides the dialog; the worker thread carries on and its message still
		// reaches the handler.
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage(getString(YXUtil.getString(this,
				"yx_recharge_pay_loading_text")));
		mProgressDialog.show();
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	private void startRecharge() {
		showProgressDialog();
		// The order request runs off the main thread; both the chosen amount and the order amount
		// sMoney go out times 100, and payBay fills order with tokenId and acctId.
		new Thread() {
			public void run() {
				final YXServiceMgmt mgmt = new YXServiceMgmt();
				final YXOrderInfo order = new YXOrderInfo();
				mRetCode = mgmt.payBay(YXRechargeCftActivity.this,
						YXDefine.TYPE_PAY_CFT,
						mSelectMoney * 100L, "",
						"", YXDefine.sOrderId,
						YXDefine.sOrderTime, YXDefine.sMoney
								* 100L, YXDefine.sNotifyUrl,
						order);
				// Only code 0 moves on to payment; the token travels to the main thread in the
				// message Bundle.
				if (mRetCode == 0) {
					final Bundle bundle = new Bundle();
					bundle.putString("tokenId", order.tokenId);
					bundle.putString("acctId", order.acctId);
					final Message msg = mHandler.obtainMessage();
					msg.setData(bundle);
					msg.what = MSG_CFT_REQUEST;
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(MSG_RECHARGE_REQUEST_FAIL);
				}

			}
		}.start();
	}

	/**
	 * Created with the activity on the main thread, so handleMessage can touch views and show
	 * toasts.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Once the recharge centre has closed this tab, a late answer starts no payment.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case MSG_RECHARGE_REQUEST_FAIL:
				Toast.makeText(
						YXRechargeCftActivity.this,
						getString(YXUtil.getString(YXRechargeCftActivity.this,
								"yx_request_fail_text")), Toast.LENGTH_LONG)
						.show();
				dismissProgressDialog();
				// Reset because the worker thread may have stored some other failure code from
				// payBay.
				mRetCode = -99;
				finishAct();
				break;
			case MSG_CFT_REQUEST:
				dismissProgressDialog();
				try {
					final Bundle bundle = msg.getData();
					final String tokenIdString = bundle.getString("tokenId");
					final String acctId = bundle.getString("acctId");
					// A token shorter than 32 characters or missing counts as a failed request.
					if (!(TextUtils.isEmpty(tokenIdString))
							&& tokenIdString.length() >= 32) {
						final TenpayServiceHelper tenpayHelper = new TenpayServiceHelper(
								YXRechargeCftActivity.this.getParent());
						tenpayHelper.setLogEnabled(true);
						// 先检测财付通安全支付服务是否安装
						if (!tenpayHelper
								.isTenpayServiceInstalled(9)) {
							// If the user cancels the install offer, a failure message is posted
							// and the flow ends through MSG_RECHARGE_REQUEST_FAIL.
							tenpayHelper
									.installTenpayService(
											new DialogInterface.OnCancelListener() {
												public void onCancel(
														DialogInterface dialog) {
													Toast.makeText(
															YXRechargeCftActivity.this,
															"为了保障支付安全，需先安装安全支付服务",
															Toast.LENGTH_LONG)
															.show();
													mHandler.sendEmptyMessage(MSG_RECHARGE_REQUEST_FAIL);
												}
											},
											Environment
													.getExternalStorageDirectory()
													.getPath() + "/AboutYX");
							// Stops here without calling finishAct; only the cancel path above
							// reports a result.
							return;
						}
						final HashMap<String, String> values = new HashMap<String, String>();
						values.put("token_id", tokenIdString);
						values.put("bargainor_id", acctId); // 合作商户ID
						// 开始支付流程请求
						tenpayHelper.pay(values, mHandler, MSG_CFT_RESULT);
					} else {
						mHandler.sendEmptyMessage(MSG_RECHARGE_REQUEST_FAIL);
					}
				} catch (Exception e) {
					// Any exception while starting payment is turned into the same failure
					// message.
					mHandler.sendEmptyMessage(MSG_RECHARGE_REQUEST_FAIL);
				}

				break;
			case MSG_CFT_RESULT:
				dismissProgressDialog();
				String statusCode = null;
				try {
					// msg.obj is read as a JSON string; statusCode "0" gives 0, and any other
					// value, a missing key or a parse error gives -99.
					JSONObject json = new JSONObject((String) msg.obj);
					if (json != null) {
						statusCode = json.getString("statusCode");
					}
					if ("0".equals(statusCode)) { // 支付成功
						mRetCode = 0;
					} else {
						mRetCode = -99; // 支付失败
					}
				} catch (Exception e) {
					e.printStackTrace();
					mRetCode = -99; // 支付失败
				}
				finishAct();
				break;
			default:
				break;
			}
		}
	};
}
