/*
 * Lets the player pay for a game recharge through the UnionPay plugin and reports the outcome to
 * the rest of the package as a broadcast. init fills the screen from the shared YXDefine values
 * and any pay info already cached; the receiver fills it again once the main recharge screen
 * reports the pay info loaded. Pressing pay checks the amount, asks YXServiceMgmt for an order on
 * a worker thread, and then mHandler opens the plugin with the returned tn. onActivityResult turns
 * the plugin's answer into mRetCode, and finishAct broadcasts it; mRetCode is written from both
 * the worker thread and the UI thread.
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

import com.unionpay.UPPayAssistExV2;
import com.unionpay.uppay.PayActivityEx;
import com.evtenix.game.issue.app.YXServiceMgmt;
import com.evtenix.game.issue.model.YXOrderInfo;
import com.evtenix.game.issue.model.YXPayActInfo;
import com.evtenix.game.issue.model.YXPayInfo;
import com.evtenix.game.issue.util.YXDefine;
import com.evtenix.game.issue.util.YXPayInfoUtil;
import com.evtenix.game.issue.util.YXUtil;

public class YXRechargeUnionActivity extends Activity implements View.OnClickListener {
	private EditText mEtAmount;
	private TextView mTvAmount, mTvProduct, mTvRole;
	private View mView;
	// 支付信息
	private YXPayInfo mPayInfo;
	private TextView mTvDesc;
	private Button mBtnPay;
	private TextView mTvActDesc;
	private FrameLayout mLayEdit;
	private LinearLayout mLayInput, mLayLoading;
	// 返回码
	private int mRetCode = -99;
	private ProgressDialog mProgressDialog;
	/**
	 * Amount in whole units taken from the input field just before startRecharge; the worker
	 * thread scales it by 100.
	 */
	private long mSelectMoney = 0;

	// 退出消息
	private final int MSG_RECHARGE_REQUEST_FAIL = -200;
	// 银联请求成功
	private final int MSG_UNION_REQUEST = 203;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = YXUtil.getLayout(this, "yx_recharge_union");
		setContentView(mView);
		init();

		// 注册支付信息获取成功广播
		IntentFilter filter = new IntentFilter();
		// Registered here and unregistered in onDestroy, so pay info loaded after this screen
		// opened still reaches it.
		filter.addAction(YXRechargeMainActivity.ACTION_GET_PAY_SUCCESS);
		registerReceiver(this.mReceiver, filter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every path ends in finishAct, so a result is broadcast even when the plugin returns no
		// data. Example: "SUCCESS" gives 0, while "fail" or "cancel" gives -99.
		if (data != null && data.hasExtra("pay_result")) {
			String result = data.getStringExtra("pay_result");

			// If the extra exists but holds null, equalsIgnoreCase throws, and the catch turns
			// that into -99.
			try {
				if (result.equalsIgnoreCase("success")) {
					mRetCode = 0;
				} else {
					mRetCode = -99;
				}
			} catch (Exception exp) {
				exp.printStackTrace();
				mRetCode = -99;
			}
			finishAct();
		} else {
			mRetCode = -99;
			finishAct();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 设置文本位置
		mEtAmount.setSelection(mEtAmount.getText().length());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissProgressDialog();
		// 注销广播
		try {
			// unregisterReceiver throws if the receiver is not registered, so the failure is
			// caught and only logged.
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init() {
		mLayEdit = (FrameLayout) YXUtil.getView(this,
				"yx_recharge_head_lay2", mView);
		mLayLoading = (LinearLayout) YXUtil.getView(this, "yx_loading_lay", mView);
		mLayInput = (LinearLayout) YXUtil.getView(this,
				"yx_recharge_head_lay0", mView);
		mEtAmount = (EditText) YXUtil
				.getView(this, "yx_recharge_head_edit", mView);
		mTvAmount = (TextView) YXUtil
				.getView(this, "yx_recharge_head_text", mView);
		mTvProduct = (TextView) YXUtil.getView(this,
				"yx_recharge_head_tv_product", mView);
		mTvRole = (TextView) YXUtil.getView(this, "yx_recharge_head_tv_role",
				mView);
		mTvDesc = (TextView) YXUtil.getView(this,
				"yx_recharge_list_item_union_desc", mView);
		mBtnPay = (Button) YXUtil.getView(this,
				"yx_recharge_list_item_union_btn", mView);
		mTvActDesc = (TextView) YXUtil.getView(this,
				"yx_recharge_head_tv_desc", mView);

		mLayLoading.setVisibility(View.GONE);
		mEtAmount.setVisibility(View.VISIBLE);
		mTvAmount.setVisibility(View.GONE);

		// 设置角色名称
		mTvRole.setText(YXDefine.sRoleName);
		// 如果计费点存在
		if (YXDefine.sIsPayGoods) {
			mLayEdit.setBackgroundResource(YXUtil.getDrawable(this, "yx_item_bg2"));
			mEtAmount.setEnabled(false);
			mTvProduct.setText(this
					.getString(YXUtil.getString(this,
							"yx_recharge_product_name_text")) + YXDefine.sGoodsName);
		} else {
			mEtAmount.setEnabled(true);
			mEtAmount.addTextChangedListener(mWatcher);
			mLayInput.setOnClickListener(this);
		}

		// The watcher is attached before this setText, so in the editable case setting sMoney
		// already fills the product label and promotion text.
		mEtAmount.setText(String.valueOf(YXDefine.sMoney));
		mBtnPay.setOnClickListener(this);
		mTvActDesc.setOnClickListener(this);

		// 本界面可能在支付信息获取成功之后才打开
		mPayInfo = YXPayInfoUtil.getPayInfo(YXDefine.TYPE_PAY_YL);
		if (mPayInfo != null && !TextUtils.isEmpty(mPayInfo.comment)) {
			mTvDesc.setText(mPayInfo.comment);
		}
		setActDesc(YXDefine.sMoney);
	}

	/**
	 * Shows the title of the promotion that matches this amount, and hides the line when there is
	 * none.
	 */
	private void setActDesc(long money) {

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
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString();
			// An empty field counts as 0, so clearing the field shows a zero product amount
			// instead of failing to parse.
			if ("".equals(text)) {
				text = "0";
			}

			// Converts the typed amount with the exchange rate, e.g. "10" with rate 10 shows 1.0
			// followed by the unit.
			mTvProduct.setText(getString(YXUtil.getString(
					YXRechargeUnionActivity.this,
					"yx_recharge_product_name_text"))
					+ Double.parseDouble(text) / YXDefine.sExchangeRate
					+ YXDefine.sUnit);
			setActDesc(Long.parseLong(text));
		}
	};

	@Override
	public void onClick(View v) {
		int nId = v.getId();

		if (nId == mBtnPay.getId()) {
			String amount = mEtAmount.getText().toString();
			// An empty field or a zero amount is rejected.
			if (TextUtils.isEmpty(amount) || Long.parseLong(amount) == 0) {
				Toast.makeText(
						this,
						this.getString(YXUtil.getString(this,
								"yx_recharge_input_none_text")),
						Toast.LENGTH_SHORT).show();
				return;
			}
			mSelectMoney = Long.parseLong(amount);

			// A moneylimit of 0 or less means no cap. Example: with limit 500, an input of 600
			// shows tishidesc and sends no request.
			if (mPayInfo != null && mPayInfo.moneylimit > 0
					&& mSelectMoney > mPayInfo.moneylimit) {
				Toast.makeText(this, mPayInfo.tishidesc, Toast.LENGTH_SHORT)
						.show();
			} else {
				startRecharge();
			}

		} else if (nId == mLayInput.getId()) {
			// Tapping anywhere in the input area opens the keyboard on the amount field.
			YXUtil.showSoftInput(mEtAmount);
		} else if (nId == mTvActDesc.getId()) {
			String amount = mEtAmount.getText().toString();
			// Uses the same amount-to-promotion lookup as setActDesc, and opens the dialog only
			// when a promotion exists.
			YXPayActInfo info = YXPayInfoUtil.getPayActInfo(TextUtils.isEmpty(amount) ? 0 : Long.parseLong(amount));
			if (info != null) {
				YXRechargeDialog dialog = new YXRechargeDialog();
				dialog.showDialog(this, "活动说明", info.content);
			}
		}
	}

	private void finishAct() {
		Intent it = new Intent(YXRechargeMainActivity.ACTION_RECHARGE_RESULT);
		// The broadcast is limited to this app's package; it only reports retCode and does not
		// close this activity.
		it.setPackage(getPackageName());
		it.putExtra("retCode", mRetCode);
		sendBroadcast(it);
	}

	private void showProgressDialog() {
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		// Cancelling only hides the dialog; the request thread still posts its result to mHandler.
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage(this.getString(YXUtil.getString(this,
				"yx_recharge_pay_loading_text")));
		mProgressDialog.show();
	}

	private void dismissProgressDialog() {
		// Nulling the field makes later calls harmless, since both onDestroy and the handler call
		// this.
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	private void startRecharge() {
		// 显示进度条
		showProgressDialog();

		// The order request runs off the UI thread; its outcome goes back through mHandler so that
		// views are only touched on the main thread.
		new Thread() {
			@Override
			public void run() {
				YXServiceMgmt serviceMgmt = new YXServiceMgmt();
				YXOrderInfo orderInfo = new YXOrderInfo();
				// Both amounts are scaled by 100, e.g. 5 becomes 500. The same pay type is used to
				// look up pay info.
				mRetCode = serviceMgmt.payBay(YXRechargeUnionActivity.this,
						YXDefine.TYPE_PAY_YL, mSelectMoney * 100, "", "",
						YXDefine.sOrderId, YXDefine.sOrderTime,
						YXDefine.sMoney * 100, YXDefine.sNotifyUrl, orderInfo);

				// 0 means an order was created and orderInfo.tn holds the transaction number the
				// plugin needs.
				if (mRetCode == 0) {
					Bundle bundle = new Bundle();
					bundle.putString("tn", orderInfo.tn);
					Message msg = mHandler.obtainMessage();
					msg.setData(bundle);
					msg.what = MSG_UNION_REQUEST;
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(MSG_RECHARGE_REQUEST_FAIL);
				}
			}
		}.start();
	}

	/**
	 * Refreshes the pay comment and works out the promotion again from whatever amount the field
	 * holds now.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (YXRechargeMainActivity.ACTION_GET_PAY_SUCCESS.equals(action)) {
				// 支付信息获取成功
				mPayInfo = YXPayInfoUtil
						.getPayInfo(YXDefine.TYPE_PAY_YL);
				if (mPayInfo != null
						&& !TextUtils.isEmpty(mPayInfo.comment)) {
					mTvDesc.setText(mPayInfo.comment);
				}

				// 计算活动描述（按输入框中的金额）
				String amount = mEtAmount.getText().toString();
				setActDesc(TextUtils.isEmpty(amount) ? 0 : Long.parseLong(amount));
			}
		}
	};

	/**
	 * Created in a field initializer, so it runs on the thread that built the activity, where the
	 * UI work below is done.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Once the recharge centre has closed this tab, a late answer starts no payment.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			// A failed request shows a toast, closes the spinner and broadcasts -99.
			case MSG_RECHARGE_REQUEST_FAIL:
				Toast.makeText(
						YXRechargeUnionActivity.this,
						YXRechargeUnionActivity.this.getString(YXUtil.getString(
								YXRechargeUnionActivity.this, "yx_request_fail_text")),
						Toast.LENGTH_LONG).show();
				dismissProgressDialog();
				mRetCode = -99;
				finishAct();
				break;
			case MSG_UNION_REQUEST: {
				dismissProgressDialog();
				// 此处的TN就是商户接入时从服务器请求下来的TN串
				String tn = msg.getData().getString("tn");

				try {
					// The plugin's answer comes back through onActivityResult as the pay_result
					// extra.
					UPPayAssistExV2.startPayByJAR(
							YXRechargeUnionActivity.this, PayActivityEx.class, tn,
							"00", null);
				} catch (Exception exp) {
					// If the plugin cannot be started, the normal failure path runs and -99 is
					// broadcast.
					mHandler.sendEmptyMessage(MSG_RECHARGE_REQUEST_FAIL);
				}
			}
				break;
			default:
				break;
			}
		}
	};

}
