/*
 * Android screen for paying with a prepaid card of one of three selectable types. It fills its
 * fields from static values in YXDefine, validates the amount and the card number and password on
 * the pay tap, then runs the payment call on a worker thread. The worker stores the return code in
 * mRetCode and posts a message to mHandler on the UI thread, which closes the progress dialog and
 * broadcasts the code within the app's own package. mPayType, mPayInfo and mSelectMoney are set on
 * the UI thread and read by the worker. A receiver registered in onCreate reloads mPayInfo
 * whenever the pay-info refresh action arrives.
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

import com.evtenix.game.issue.app.YXServiceMgmt;
import com.evtenix.game.issue.model.YXOrderInfo;
import com.evtenix.game.issue.model.YXPayActInfo;
import com.evtenix.game.issue.model.YXPayInfo;
import com.evtenix.game.issue.util.YXDefine;
import com.evtenix.game.issue.util.YXPayInfoUtil;
import com.evtenix.game.issue.util.YXUtil;

public class YXRechargeCardActivity extends Activity implements View.OnClickListener{
	/**
	 * Holds -99 until the worker thread stores payBay's result; finishAct broadcasts whatever
	 * value is here.
	 */
	private int mRetCode = -99;
	private View mView;
	private int mPayType;
	private EditText mEtAmount;
	private FrameLayout mLayEdit;
	private Button mBtnPay;
	private TextView mTvAmount, mTvProduct, mTvRole;
	private LinearLayout mLayInput, mLayLoading;
	private ProgressDialog mProgressDialog;
	/**
	 * Set from the amount field just before startRecharge, so the worker sends the amount that was
	 * validated.
	 */
	private long mSelectMoney = 0;
	
	private EditText mEtCardId, mEtCardPsw;
	private LinearLayout mLayResume;
	private TextView mTvYD, mTvLT, mTvDX;
	private YXRechargeDialog mDailog;
	private YXPayInfo mPayInfo;
	private TextView mTvActDesc;
	
	// 线程请求失败消息体
	private final int MSG_RECHARGE_REQUEST_FAIL = -200;
	// 线程请求成功消息体
	private final int MSG_RECHARGE_REQUEST_OK = 200;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = YXUtil.getLayout(this, "yx_recharge_card");
		setContentView(mView);
		// TYPE_PAY_YD matches mTvYD, which init shows as checked.
		this.mPayType = YXDefine.TYPE_PAY_YD;
		// The lookup may yield null; the limit check, the help dialog and the receiver all allow
		// for that.
		this.mPayInfo = YXPayInfoUtil.getPayInfo(this.mPayType);
		init();
		// Registered here and unregistered in onDestroy, so refreshes are seen for the whole life
		// of the screen.
		IntentFilter filter = new IntentFilter();
		filter.addAction(YXRechargeMainActivity.ACTION_GET_PAY_SUCCESS);
		registerReceiver(mReceiver, filter);
	}
	
	private void init(){
		mLayEdit = (FrameLayout) YXUtil.getView(this, "yx_recharge_head_lay2", mView);
		mLayLoading = (LinearLayout) YXUtil.getView(this, "yx_loading_lay", mView);
		mLayInput = (LinearLayout) YXUtil.getView(this, "yx_recharge_head_lay0", mView);
		mEtAmount = (EditText) YXUtil.getView(this, "yx_recharge_head_edit", mView);
		mTvAmount = (TextView) YXUtil.getView(this, "yx_recharge_head_text", mView);
		mTvProduct = (TextView) YXUtil.getView(this, "yx_recharge_head_tv_product", mView);
		mTvRole = (TextView) YXUtil.getView(this, "yx_recharge_head_tv_role", mView);
		mBtnPay = (Button) YXUtil.getView(this, "yx_recharge_list_item_card_btn", mView);
		mTvActDesc = (TextView) YXUtil.getView(this, "yx_recharge_head_tv_desc", mView);
		mEtCardId = (EditText) YXUtil.getView(this, "yx_recharge_list_item_card_id_edit", mView);
		mEtCardPsw = (EditText) YXUtil.getView(this, "yx_recharge_list_item_card_psw_edit", mView);
		mLayResume = (LinearLayout) YXUtil.getView(this, "yx_recharge_list_item_card_resume_lay", mView);
		mTvYD = (TextView) YXUtil.getView(this, "yx_recharge_list_item_card_yd", mView);
		mTvLT = (TextView) YXUtil.getView(this, "yx_recharge_list_item_card_lt", mView);
		mTvDX = (TextView) YXUtil.getView(this, "yx_recharge_list_item_card_dx", mView);
		
		mLayLoading.setVisibility(View.GONE);
		mEtAmount.setVisibility(View.VISIBLE);
		mTvAmount.setVisibility(View.GONE);
		mTvRole.setText(YXDefine.sRoleName);
		// A fixed goods purchase locks the amount field and shows the goods name as the product.
		if (YXDefine.sIsPayGoods) {
			mLayEdit.setBackgroundResource(YXUtil.getDrawable(this, "yx_item_bg2"));
			mEtAmount.setEnabled(false);
			mTvProduct.setText(getString(YXUtil.getString(this, "yx_recharge_product_name_text")) 
					+ YXDefine.sGoodsName);
		} else {
			// For a free amount the watcher keeps the product text and the activity line in step
			// with each edit.
			mEtAmount.setEnabled(true);
			mEtAmount.addTextChangedListener(mWatcher);
			mLayInput.setOnClickListener(this);
		}
		// In the editable branch the watcher is already attached, so this setText runs
		// afterTextChanged and fills the product text from the preset amount.
		mEtAmount.setText(String.valueOf(YXDefine.sMoney));
		
		mTvYD.setOnClickListener(this);
		mTvLT.setOnClickListener(this);
		mTvDX.setOnClickListener(this);
		mBtnPay.setOnClickListener(this);
		mLayResume.setOnClickListener(this);
		mTvActDesc.setOnClickListener(this);
		
		// The highlighted check icon marks the card type matching the initial mPayType; onClick
		// swaps these icons when the type changes.
		mTvYD.setCompoundDrawablesWithIntrinsicBounds(YXUtil.getDrawable(this, "yx_customer_check_h"), 0, 0, 0);
		mTvLT.setCompoundDrawablesWithIntrinsicBounds(YXUtil.getDrawable(this, "yx_customer_check"), 0, 0, 0);
		mTvDX.setCompoundDrawablesWithIntrinsicBounds(YXUtil.getDrawable(this, "yx_customer_check"), 0, 0, 0);
		
		setActDesc(YXDefine.sMoney);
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
			// Treating empty text as "0" lets the parses below succeed after the field is cleared,
			// and the product line then shows zero.
			if ("".equals(money)) {
				money = "0";
			}
			// The entered amount is divided by sExchangeRate; with a rate of 10, typing 50 shows
			// 5.0 followed by sUnit.
			mTvProduct.setText(getString(YXUtil.getString(YXRechargeCardActivity.this, "yx_recharge_product_name_text"))
					+ Double.parseDouble(money) / YXDefine.sExchangeRate + YXDefine.sUnit);
			setActDesc(Long.parseLong(money));
		}
	};
	
	private void setActDesc(long money){
		// A null result means no promotion applies to this amount, so the line is hidden rather
		// than left with stale text.
		YXPayActInfo payActInfo = YXPayInfoUtil.getPayActInfo(money);
		if (null == payActInfo) {
			mTvActDesc.setVisibility(View.GONE);
		} else {
			mTvActDesc.setVisibility(View.VISIBLE);
			mTvActDesc.setText(payActInfo.title);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Puts the cursor after the last character of the amount each time the screen comes back
		// to the front.
		this.mEtAmount.setSelection(this.mEtAmount.getText().length());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissProgressDialog();
	    // Any exception from unregistering is printed and not rethrown, so destruction still
	    // completes.
	    try {
	        unregisterReceiver(this.mReceiver);
	      } catch (Exception e) {
	        e.printStackTrace();
	      }
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == this.mBtnPay.getId()) {// 支付
			String money = this.mEtAmount.getText().toString();
			// Empty text and a zero amount are rejected here.
			if (TextUtils.isEmpty(money) || Long.parseLong(money) == 0) {// 1.判断金额是否大于0
				Toast.makeText(this, getString(YXUtil.getString(this, "yx_recharge_input_none_text")), 
						Toast.LENGTH_SHORT).show();
				return;
			}
			mSelectMoney = Long.parseLong(money);
			// The per-payment cap applies only when moneylimit is above 0; with a limit of 100, an
			// entry of 150 shows tishidesc and stops here.
			if (mPayInfo != null && mPayInfo.moneylimit > 0 && (mSelectMoney > mPayInfo.moneylimit)) {// 限制单笔充值金额
				Toast.makeText(this, mPayInfo.tishidesc, Toast.LENGTH_SHORT).show();
				return;
			}
			
			String cardId = this.mEtCardId.getText().toString();
			String cardPsw = this.mEtCardPsw.getText().toString();
			// Both the card number and the password must be at least 5 characters; a 4-character
			// password is rejected with the long toast.
			if (TextUtils.isEmpty(cardId) || TextUtils.isEmpty(cardPsw) || cardId.length() < 5 || cardPsw.length() < 5) {
				Toast.makeText(this, getString(YXUtil.getString(this, "yx_recharge_info_card_empty_text")), 
						Toast.LENGTH_LONG).show();
				return;
			}
			startRecharge(cardId, cardPsw);
		} else if (v.getId() == this.mLayResume.getId()) {
			if (mPayInfo != null){
				mDailog = new YXRechargeDialog();
				mDailog.showDialog(this, mPayInfo.comment);
			}
		} else if (v.getId() == this.mTvYD.getId()) {
			// Switching type highlights one check, clears both card fields and reloads mPayInfo,
			// so the limit and help text follow the new type.
			mTvYD.setCompoundDrawablesWithIntrinsicBounds(YXUtil.getDrawable(this, "yx_customer_check_h"), 0, 0, 0);
			mTvLT.setCompoundDrawablesWithIntrinsicBounds(YXUtil.getDrawable(this, "yx_customer_check"), 0, 0, 0);
			mTvDX.setCompoundDrawablesWithIntrinsicBounds(YXUtil.getDrawable(this, "yx_customer_check"), 0, 0, 0);
			this.mEtCardId.setText("");
			this.mEtCardPsw.setText("");
			
			this.mPayType = YXDefine.TYPE_PAY_YD;
			this.mPayInfo = YXPayInfoUtil.getPayInfo(this.mPayType);
		} else if (v.getId() == this.mTvLT.getId()) {
			mTvYD.setCompoundDrawablesWithIntrinsicBounds(YXUtil.getDrawable(this, "yx_customer_check"), 0, 0, 0);
			mTvLT.setCompoundDrawablesWithIntrinsicBounds(YXUtil.getDrawable(this, "yx_customer_check_h"), 0, 0, 0);
			mTvDX.setCompoundDrawablesWithIntrinsicBounds(YXUtil.getDrawable(this, "yx_customer_check"), 0, 0, 0);
			this.mEtCardId.setText("");
			this.mEtCardPsw.setText("");
			
			this.mPayType = YXDefine.TYPE_PAY_LT;
			this.mPayInfo = YXPayInfoUtil.getPayInfo(this.mPayType);
		} else if (v.getId() == this.mTvDX.getId()) {
			mTvYD.setCompoundDrawablesWithIntrinsicBounds(YXUtil.getDrawable(this, "yx_customer_check"), 0, 0, 0);
			mTvLT.setCompoundDrawablesWithIntrinsicBounds(YXUtil.getDrawable(this, "yx_customer_check"), 0, 0, 0);
			mTvDX.setCompoundDrawablesWithIntrinsicBounds(YXUtil.getDrawable(this, "yx_customer_check_h"), 0, 0, 0);
			this.mEtCardId.setText("");
			this.mEtCardPsw.setText("");
			
			this.mPayType = YXDefine.TYPE_PAY_DX;
			this.mPayInfo = YXPayInfoUtil.getPayInfo(this.mPayType);
		} else if (v.getId() == this.mLayInput.getId()) {
			// This click handler is registered only when the amount is editable, so the keyboard
			// opens only in that case.
			YXUtil.showSoftInput(this.mEtAmount);
		} else if (v.getId() == this.mTvActDesc.getId()) {
			String amount = this.mEtAmount.getText().toString();
			// An empty amount is looked up as 0, matching how the watcher and the receiver treat
			// it.
			YXPayActInfo payActInfo = YXPayInfoUtil.getPayActInfo(TextUtils.isEmpty(amount) ? 0 : Long.parseLong(amount));
			if (null != payActInfo) {
				YXRechargeDialog dialog = new YXRechargeDialog();
				dialog.showDialog(this, "活动说明", payActInfo.content);
			}
		}
	}
	
	private void showProgressDialog(String msg) {
        // Closing any earlier dialog first leaves at most one dialog referenced by
        // mProgressDialog.
        dismissProgressDialog();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        // Cancelling hides the dialog only; the worker keeps running and its result still reaches
        // mHandler.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setMessage(msg);
        mProgressDialog.show();
    }
	
	private void dismissProgressDialog() {
        if (mProgressDialog != null) {
        	mProgressDialog.dismiss();
        	mProgressDialog = null;
        }
    }
	
	private void startRecharge(final String cardId, final String cardPsw){
		showProgressDialog(getString(YXUtil.getString(this, "yx_recharge_pay_loading_text")));
		// The payment call runs off the UI thread; its outcome comes back only through mHandler
		// messages.
		new Thread() {
			public void run() {
				YXServiceMgmt serviceMgmt = new YXServiceMgmt();
				YXOrderInfo order = new YXOrderInfo();
				// The chosen amount and sMoney are each multiplied by 100, so an entry of 50 is
				// sent as 5000; the order object is created empty for payBay to use.
				mRetCode = serviceMgmt.payBay(YXRechargeCardActivity.this, mPayType,
						mSelectMoney * 100, cardId, cardPsw, 
						YXDefine.sOrderId, YXDefine.sOrderTime, YXDefine.sMoney * 100, 
						YXDefine.sNotifyUrl, order);
				// Only a return code of 0 counts as success; every other code, including a
				// negative one, takes the failure message.
				if (mRetCode == 0) {
					mHandler.sendEmptyMessage(MSG_RECHARGE_REQUEST_OK);
				} else {
					mHandler.sendEmptyMessage(MSG_RECHARGE_REQUEST_FAIL);
				}
			};
		} .start();
	}
	
	private void finishAct(){
		Intent intent = new Intent(YXRechargeMainActivity.ACTION_RECHARGE_RESULT);
		// Limiting the broadcast to this package keeps the retCode extra from reaching other apps.
		intent.setPackage(getPackageName());
		intent.putExtra("retCode", mRetCode);
		sendBroadcast(intent);
	}
	
	/**
	 * When pay info is refreshed, this reloads it for the currently chosen type and redraws the
	 * activity text for the amount in the field.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (YXRechargeMainActivity.ACTION_GET_PAY_SUCCESS.equals(action)) {
				mPayInfo = YXPayInfoUtil.getPayInfo(mPayType);
				String amount = mEtAmount.getText().toString();
				setActDesc(TextUtils.isEmpty(amount) ? 0 : Long.parseLong(amount));
			}
		};
	};
	
	/**
	 * Created on the UI thread as a field, so handleMessage runs there and may touch views and
	 * dialogs.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what)
			{
			case MSG_RECHARGE_REQUEST_OK:
				Toast.makeText(YXRechargeCardActivity.this, 
						getString(YXUtil.getString(YXRechargeCardActivity.this, "yx_request_ok_text")), 
						Toast.LENGTH_SHORT).show();
				// Both outcomes close the dialog and broadcast the code; only the toast text
				// differs.
				dismissProgressDialog();
				finishAct();
				break;
			case MSG_RECHARGE_REQUEST_FAIL:
				Toast.makeText(YXRechargeCardActivity.this, 
						getString(YXUtil.getString(YXRechargeCardActivity.this, "yx_request_fail_text")), 
						Toast.LENGTH_SHORT).show();
				dismissProgressDialog();
				finishAct();
				break;
			}
		};
	};
}
