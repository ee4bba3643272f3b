/*
 * Alipay recharge tab that shows the role, the amount and any promotion matching that amount. The
 * amount is fixed when a goods purchase set sIsPayGoods and editable otherwise. A pay click places
 * the order with YXServiceMgmt.payBay on a worker thread and hands the returned orderinfo to
 * PayTask on that same thread. The worker reports back through mHandler, created on the main
 * thread, which turns the outcome into mRetCode and broadcasts ACTION_RECHARGE_RESULT without
 * closing the screen. Pay-method details are read both at startup and on each
 * ACTION_GET_PAY_SUCCESS broadcast, and both paths go through setPayInfo.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.evtenix.game.issue.app.YXServiceMgmt;
import com.evtenix.game.issue.model.YXOrderInfo;
import com.evtenix.game.issue.model.YXPayActInfo;
import com.evtenix.game.issue.model.YXPayInfo;
import com.evtenix.game.issue.util.YXDefine;
import com.evtenix.game.issue.util.YXPayInfoUtil;
import com.evtenix.game.issue.util.YXUtil;

/**
 * 支付宝充值界面。
 * 在工作线程中下单，把服务器返回的订单信息交给支付宝客户端，并以 retCode 广播结果：0 成功，-99 失败。
 */
public class YXRechargeBaoActivity extends Activity implements View.OnClickListener {
	private View mView;
	private FrameLayout mLayEdit;
	private LinearLayout mLayLoading, mLayInput;
	private EditText mEtAmount;
	private TextView mTvAmount, mTvProduct, mTvRole, mTvDesc, mTvActDesc;
	private Button mBtnPay;
	private ProgressDialog mProgressDialog;
	private YXPayInfo mPayInfo;

	// 返回码：0 成功，-99 失败
	private int mRetCode = -99;
	/**
	 * Amount in yuan taken at the last valid pay click; startRecharge multiplies it by 100 to send
	 * fen.
	 */
	private long mSelectMoney = 0;
	/**
	 * Message codes for mHandler; only these two are handled, and any other code falls to the
	 * default branch.
	 */
	private final int MSG_RECHARGE_REQUEST_FAIL = -200;
	private final int MSG_ZFB_RESULT = 203;

	/**
	 * 支付宝客户端返回的 resultStatus 中表示支付成功的值（6001 为用户取消，4000 为支付失败），其他值均按失败处理
	 */
	private static final String ZFB_STATUS_PAID = "9000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = YXUtil.getLayout(this, "yx_recharge_zfb");
		setContentView(mView);
		init();
		// The receiver is removed only in onDestroy, so the tab refreshes on every pay-info
		// broadcast for as long as it exists.
		IntentFilter filter = new IntentFilter();
		filter.addAction(YXRechargeMainActivity.ACTION_GET_PAY_SUCCESS);
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Puts the cursor after the last digit each time the tab comes back to the front.
		mEtAmount.setSelection(mEtAmount.getText().length());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing here keeps the progress dialog from outliving the window when the screen
		// closes during a request.
		dismissProgressDialog();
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
		mTvDesc = (TextView) YXUtil.getView(this, "yx_recharge_list_item_zfb_desc", mView);
		mBtnPay = (Button) YXUtil.getView(this, "yx_recharge_list_item_zfb_btn", mView);
		mTvActDesc = (TextView) YXUtil.getView(this, "yx_recharge_head_tv_desc", mView);

		mLayLoading.setVisibility(View.GONE);
		mEtAmount.setVisibility(View.VISIBLE);
		mTvAmount.setVisibility(View.GONE);
		mTvRole.setText(YXDefine.sRoleName);
		// 购买商品时金额固定，不可编辑
		if (YXDefine.sIsPayGoods) {
			mLayEdit.setBackgroundResource(YXUtil.getDrawable(this, "yx_item_bg2"));
			mEtAmount.setEnabled(false);
			mTvProduct.setText(getString(YXUtil.getString(this, "yx_recharge_product_name_text"))
					+ YXDefine.sGoodsName);
		} else {
			mEtAmount.setEnabled(true);
			// Only the editable mode listens for edits and opens the keyboard on a tap on the
			// input row; in goods mode the amount stays at sMoney.
			mEtAmount.addTextChangedListener(mWatcher);
			mLayInput.setOnClickListener(this);
		}
		// The watcher is added first, so in editable mode this setText fires afterTextChanged once
		// and the product label and promotion appear for the initial sMoney.
		mEtAmount.setText(String.valueOf(YXDefine.sMoney));
		mBtnPay.setOnClickListener(this);
		mTvActDesc.setOnClickListener(this);

		// 本选项卡可能在支付信息到达之后才打开，所以除广播外此处也读取一次
		setPayInfo();
	}

	private void setPayInfo() {
		// Null before pay info is loaded; the description text is then left as it was, but the
		// promotion is still recomputed.
		mPayInfo = YXPayInfoUtil.getPayInfo(YXDefine.TYPE_PAY_ZFB);
		if (mPayInfo != null && !TextUtils.isEmpty(mPayInfo.comment)) {
			mTvDesc.setText(mPayInfo.comment);
		}
		String amount = mEtAmount.getText().toString();
		setActDesc(TextUtils.isEmpty(amount) ? 0 : Long.parseLong(amount));
	}

	private void setActDesc(long money) {
		// Looks up the promotion for an amount in yuan; null hides the link, otherwise its title
		// is shown and a tap opens its content.
		YXPayActInfo info = YXPayInfoUtil.getPayActInfo(money);
		if (info == null) {
			mTvActDesc.setVisibility(View.GONE);
		} else {
			mTvActDesc.setVisibility(View.VISIBLE);
			mTvActDesc.setText(info.title);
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
			String money = s.toString();
			// A cleared field is treated as 0, so the label shows a zero amount instead of failing
			// to parse.
			if ("".equals(money)) {
				money = "0";
			}
			// Shows the yuan amount divided by sExchangeRate followed by sUnit; e.g. with a rate
			// of 2, typing 6 shows 3.0 plus the unit.
			mTvProduct.setText(getString(YXUtil.getString(YXRechargeBaoActivity.this,
					"yx_recharge_product_name_text"))
					+ (Double.parseDouble(money) / YXDefine.sExchangeRate) + YXDefine.sUnit);
			setActDesc(Long.parseLong(money));
		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (YXRechargeMainActivity.ACTION_GET_PAY_SUCCESS.equals(intent.getAction())) {
				// 支付信息获取成功
				setPayInfo();
			}
		}
	};

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == mBtnPay.getId()) {
			String money = mEtAmount.getText().toString();
			// Empty or zero amounts are stopped with a toast before any request is made.
			if (TextUtils.isEmpty(money) || Long.parseLong(money) == 0) {
				Toast.makeText(this, getString(YXUtil.getString(this, "yx_recharge_input_none_text")),
						Toast.LENGTH_SHORT).show();
				return;
			}
			mSelectMoney = Long.parseLong(money);
			// 限制单笔充值金额
			if (mPayInfo != null && mPayInfo.moneylimit > 0 && mSelectMoney > mPayInfo.moneylimit) {
				// The check applies only when pay info exists and moneylimit is above 0; e.g. with
				// a limit of 500, typing 600 shows tishidesc and no order is placed.
				Toast.makeText(this, mPayInfo.tishidesc, Toast.LENGTH_SHORT).show();
				return;
			}
			startRecharge();
		} else if (id == mLayInput.getId()) {
			YXUtil.showSoftInput(mEtAmount);
		} else if (id == mTvActDesc.getId()) {
			String amount = mEtAmount.getText().toString();
			YXPayActInfo info = YXPayInfoUtil.getPayActInfo(TextUtils.isEmpty(amount) ? 0 : Long.parseLong(amount));
			if (info != null) {
				// The promotion is looked up again for the amount typed at the moment of the tap,
				// so it matches the title currently shown.
				new YXRechargeDialog().showDialog(this, "活动说明", info.content);
			}
		}
	}

	/**
	 * 下单（金额单位为分），然后在同一工作线程中把 order.orderinfo 交给支付宝客户端，因其支付调用会阻塞到用户操作结束
	 */
	private void startRecharge() {
		// The dialog is cancelable, but cancelling it does not stop the worker, whose result still
		// arrives through mHandler.
		showProgressDialog();
		new Thread() {
			@Override
			public void run() {
				YXServiceMgmt mgmt = new YXServiceMgmt();
				YXOrderInfo order = new YXOrderInfo();
				// Both amounts are sent in fen: e.g. typing 6 sends 600 as the pay amount, and an
				// sMoney of 6 sends 600 as the order amount; order is read back afterwards for
				// orderinfo.
				mRetCode = mgmt.payBay(YXRechargeBaoActivity.this, YXDefine.TYPE_PAY_ZFB,
						mSelectMoney * 100, "", "", YXDefine.sOrderId, YXDefine.sOrderTime,
						YXDefine.sMoney * 100, YXDefine.sNotifyUrl, order);
				// A non-zero code or missing orderinfo ends the attempt without ever calling the
				// Alipay client.
				if (mRetCode != 0 || TextUtils.isEmpty(order.orderinfo)) {
					mHandler.sendEmptyMessage(MSG_RECHARGE_REQUEST_FAIL);
					return;
				}
				try {
					String result = new PayTask(YXRechargeBaoActivity.this).pay(order.orderinfo);
					// The raw result string travels as msg.obj and is parsed on the main thread.
					mHandler.sendMessage(mHandler.obtainMessage(MSG_ZFB_RESULT, result));
				} catch (Exception e) {
					// An exception from the Alipay call is reported the same way as a failed order
					// request.
					e.printStackTrace();
					mHandler.sendEmptyMessage(MSG_RECHARGE_REQUEST_FAIL);
				}
			}
		}.start();
	}

	/**
	 * 取出支付宝返回串 resultStatus={..};memo={..};result={..} 中的 resultStatus，取不到时返回空串
	 */
	private String getResultStatus(String result) {
		String key = "resultStatus={";
		// Null or empty input, a missing key or a missing closing brace all give an empty string,
		// which the caller treats as failure; e.g. "resultStatus={6001};memo={}" yields "6001".
		int start = TextUtils.isEmpty(result) ? -1 : result.indexOf(key);
		if (start < 0) {
			return "";
		}
		start += key.length();
		// The search starts at the value, so braces in earlier fields are never matched.
		int end = result.indexOf('}', start);
		return end < 0 ? "" : result.substring(start, end);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RECHARGE_REQUEST_FAIL:
				Toast.makeText(YXRechargeBaoActivity.this,
						getString(YXUtil.getString(YXRechargeBaoActivity.this, "yx_request_fail_text")),
						Toast.LENGTH_LONG).show();
				dismissProgressDialog();
				// The failure path also shows a toast and closes the dialog before broadcasting
				// -99.
				mRetCode = -99;
				finishAct();
				break;
			case MSG_ZFB_RESULT:
				dismissProgressDialog();
				// Only an exact status match counts as success; any other status, including the
				// empty one from a malformed result, reports -99.
				mRetCode = ZFB_STATUS_PAID.equals(getResultStatus((String) msg.obj)) ? 0 : -99;
				finishAct();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 发送充值结果广播（不关闭本界面）
	 */
	private void finishAct() {
		Intent it = new Intent(YXRechargeMainActivity.ACTION_RECHARGE_RESULT);
		// Restricting the broadcast to this package keeps it from reaching receivers in other
		// apps.
		it.setPackage(getPackageName());
		// Receivers read the outcome from the retCode extra.
		it.putExtra("retCode", mRetCode);
		sendBroadcast(it);
	}

	private void showProgressDialog() {
		// Closes any earlier dialog first, so a repeated pay click leaves only one on screen.
		dismissProgressDialog();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage(getString(YXUtil.getString(this, "yx_recharge_pay_loading_text")));
		mProgressDialog.show();
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
