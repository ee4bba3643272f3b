/*
 * Collects a recharge amount, creates a mo9 payment order on a background thread and opens
 * YXRechargeMo9WebActivity with the order's payment URL. The amount field starts at
 * YXDefine.sMoney and can be edited only when YXDefine.sIsPayGoods is false; each edit refreshes
 * the product text and the activity description. The thread calls YXServiceMgmt.payBay and posts
 * the outcome to mHandler on the UI thread. The handler either reports failure or launches the web
 * page with request code 100. Every outcome ends in finishAct, which broadcasts mRetCode;
 * mReceiver reloads pay info when ACTION_GET_PAY_SUCCESS arrives.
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

public class YXRechargeMo9Activity extends Activity implements
		View.OnClickListener {

	private View mView;
	
	private FrameLayout mLayEdit;
	private LinearLayout mLayLoading;
	private LinearLayout mLayInput;
	private EditText mEtAmount;
	private TextView mTvAmount;
	private TextView mTvProduct;
	private TextView mTvRole;
	private Button mBtnPay;
	private TextView mTvDesc;
	private TextView mTvResume;
	private TextView mTvActDesc;
	
	private YXRechargeDialog mDialog;
	
	private YXPayInfo mPayInfo;
	
	/**
	 * Set only when the pay button passes validation; startMo9Pay sends it multiplied by 100.
	 */
	private long mSelectMoney = 0;		//支付金额
	
	//支付结果
	private int mRetCode = -99;
	
	private ProgressDialog mProgressDialog;
	//mo9Pay失败
	private final int MSG_MO9_PAY_FAIL = -200;
	//mo9成功
	private final int MSG_MO9_PAY_OK = 200;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mView = YXUtil.getLayout(this, "yx_recharge_mo9");
		setContentView(mView);
		
		// Views must be bound before registering, because mReceiver writes mTvDesc and reads
		// mEtAmount.
		init();
		//注册广播
		IntentFilter filter = new IntentFilter();
		filter.addAction(YXRechargeMainActivity.ACTION_GET_PAY_SUCCESS);
		registerReceiver(mReceiver, filter);
	}
	
	private void init() {
		mLayEdit = (FrameLayout) YXUtil.getView(this, "yx_recharge_head_lay2", mView);
		mLayLoading = (LinearLayout) YXUtil.getView(this, "yx_loading_lay", mView);
		mLayInput = (LinearLayout) YXUtil.getView(this, "yx_recharge_head_lay0", mView);
		mEtAmount = (EditText) YXUtil.getView(this, "yx_recharge_head_edit", mView);
		mTvAmount = (TextView) YXUtil.getView(this, "yx_recharge_head_text", mView);
		mTvProduct = (TextView) YXUtil.getView(this, "yx_recharge_head_tv_product", mView);
		mTvRole = (TextView) YXUtil.getView(this, "yx_recharge_head_tv_role", mView);
		mBtnPay = (Button) YXUtil.getView(this, "yx_recharge_list_item_mo9_btn", mView);
		mTvDesc = (TextView) YXUtil.getView(this, "yx_recharge_list_item_mo9_desc_tv", mView);
		mTvResume = (TextView) YXUtil.getView(this, "yx_recharge_list_item_mo9_resume_tv", mView);
		mTvActDesc = (TextView) YXUtil.getView(this, "yx_recharge_head_tv_desc", mView);
		
		mLayLoading.setVisibility(View.GONE);
		mEtAmount.setVisibility(View.VISIBLE);
		mTvAmount.setVisibility(View.GONE);
		mTvRole.setVisibility(View.GONE);
		
		// In goods mode the amount is fixed: the field is disabled, gets no text watcher and no
		// tap-to-open-keyboard, and the product line shows sGoodsName.
		if(YXDefine.sIsPayGoods) {
			mLayEdit.setBackgroundResource(YXUtil.getDrawable(this, "yx_item_bg2"));
			mEtAmount.setEnabled(false);
			mTvProduct.setText(getString(YXUtil.getString(this, "yx_recharge_product_name_text"))
					+ YXDefine.sGoodsName);
		} else {
			mEtAmount.setEnabled(true);
			mEtAmount.addTextChangedListener(mWatcher);
			mLayInput.setOnClickListener(this);
		}
		// In editable mode the watcher is already attached, so this setText also fills the product
		// line with the converted amount; in goods mode the goods name stays.
		mEtAmount.setText(String.valueOf(YXDefine.sMoney));	//初始金额
		
		mBtnPay.setOnClickListener(this);
		mTvResume.setOnClickListener(this);	
		mTvActDesc.setOnClickListener(this);	
		
		//获取充值描述列表
		mPayInfo = YXPayInfoUtil.getPayInfo(YXDefine.TYPE_PAY_MO9);
		// When no pay info is found, the description keeps its layout text; mReceiver repeats this
		// lookup once ACTION_GET_PAY_SUCCESS arrives.
		if(mPayInfo != null) {
			if(!TextUtils.isEmpty(mPayInfo.comment))
				mTvDesc.setText(mPayInfo.comment);
		}
		//设置活动描述
		setActDesc(YXDefine.sMoney);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Puts the cursor after the prefilled amount.
		mEtAmount.setSelection(mEtAmount.getText().length());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissProgressDialog();
		// unregisterReceiver throws if the receiver is not registered, so the failure is only
		// logged.
		try {
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 100 is the request code mHandler uses to launch YXRechargeMo9WebActivity.
		if(requestCode == 100) {
			// If the web page ended without setting result data, the code falls back to -99.
			if (data != null&& data.hasExtra("retCode")) {
				mRetCode = data.getIntExtra("retCode", -99);
			} else {
				mRetCode = -99;
			}
			finishAct();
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
			// An emptied field counts as 0; for example "50" with an exchange rate of 10 shows 5.0
			// followed by sUnit.
			String money = s.toString();
			if("".equals(money))
				money = "0";
			mTvProduct.setText(getString(YXUtil.getString(
					YXRechargeMo9Activity.this, "yx_recharge_product_name_text"))
					+ ((Double.parseDouble(money) / YXDefine.sExchangeRate)) + YXDefine.sUnit);
			//设置活动描述
			setActDesc(Long.parseLong(money));
		}
	};
	
	/**
	 * Shows the title of the activity that getPayActInfo matches for this amount, or hides the
	 * text when nothing matches.
	 */
	private void setActDesc(long money) {
		YXPayActInfo info = YXPayInfoUtil.getPayActInfo(money);
		if(info == null) {
			mTvActDesc.setVisibility(View.GONE);
		} else {
			mTvActDesc.setVisibility(View.VISIBLE);
			mTvActDesc.setText(info.title);
		}	
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == mBtnPay.getId()) {		//充值
			String pay = mEtAmount.getText().toString();
			// An empty or zero amount only shows a hint and starts no payment.
			if(TextUtils.isEmpty(pay) || Long.parseLong(pay) == 0) {
				Toast.makeText(this, getString(YXUtil.getString(this, "yx_recharge_input_none_text")),
						Toast.LENGTH_SHORT).show();
			} else {
				mSelectMoney = Long.parseLong(pay);
				// A moneylimit of zero or less means no cap; with a limit of 500, 600 is refused
				// with tishidesc while 500 goes ahead.
				if(mPayInfo != null&& (mPayInfo.moneylimit > 0&& mSelectMoney > mPayInfo.moneylimit)) {
					Toast.makeText(this, mPayInfo.tishidesc, Toast.LENGTH_SHORT)
							.show();
				} else {
					//启动进度条
					showProgressDialog(getString(YXUtil.getString(this, "yx_recharge_pay_loading_text")));
					//mo9充值
					startMo9Pay();
				}
			}
		} else if(id == mTvResume.getId()) {
			//商品说明
			if(mPayInfo != null) {
				// A new dialog is built on each tap; mDialog holds only the latest one.
				mDialog = new YXRechargeDialog();
				mDialog.showDialog(this, getString(YXUtil.getString(this,
						"yx_recharge_mo9_resume_text")), mPayInfo.extcomment);
			}
		} else if(id == mLayInput.getId()) {		//弹出键盘
			YXUtil.showSoftInput(mEtAmount);
		} else if(id == mTvActDesc.getId()) {	//活动描述
			String amount = mEtAmount.getText().toString();
			// The amount is read again from the field (empty counts as 0), so the dialog matches
			// the title currently shown.
			YXPayActInfo info = YXPayInfoUtil.getPayActInfo(TextUtils.isEmpty(amount) ? 0 : Long.parseLong(amount));
			if(info != null) {
				mDialog = new YXRechargeDialog();
				mDialog.showDialog(this, "活动说明", info.content);
			}
		}
	}
	
	//mo9.Pay 
	private void startMo9Pay() {
		// Runs off the UI thread; payBay fills order when it succeeds.
		new Thread() {
			public void run() {
				YXServiceMgmt mgmt = new YXServiceMgmt();
				YXOrderInfo order = new YXOrderInfo();
				// Both amounts are multiplied by 100, so entering 12 sends 1200.
				mRetCode = mgmt.payBay(YXRechargeMo9Activity.this, YXDefine.TYPE_PAY_MO9,
						mSelectMoney * 100, "", "", YXDefine.sOrderId, YXDefine.sOrderTime, 
						YXDefine.sMoney * 100, YXDefine.sNotifyUrl, order);
				// Only 0 counts as success; any other code stays in mRetCode for finishAct.
				if(mRetCode == 0) {		//成功
					Message msg = mHandler.obtainMessage();
					msg.obj = order;
					msg.what = MSG_MO9_PAY_OK;
					mHandler.sendMessage(msg);
				} else {
					mHandler.sendEmptyMessage(MSG_MO9_PAY_FAIL);
				}
			};
		}.start();
	}
	
	//显示进度条提示框
	private void showProgressDialog(String message) {
		// Only one progress dialog is kept, so any earlier one is closed first.
		dismissProgressDialog();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		// The user may cancel the dialog, but the payment thread keeps running and mHandler still
		// acts on its result.
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage(message);
		mProgressDialog.show();
	}
	//取消进度条提示框
	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	/**
	 * Created in a field initializer on the UI thread, so handleMessage runs on that thread even
	 * though the payment thread posts to it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			//界面已关闭（充值中心已退出）时不再处理
			if(isFinishing()) {
				return;
			}
			//关闭进度条提示框
			dismissProgressDialog();
			
			switch (msg.what) {
			case MSG_MO9_PAY_FAIL:	//支付失败
				//回到游戏
				finishAct();
				Toast.makeText(YXRechargeMo9Activity.this, 
						getString(YXUtil.getString(YXRechargeMo9Activity.this, "yx_request_fail_text")),
						Toast.LENGTH_LONG).show();
				break;
			case MSG_MO9_PAY_OK:
				YXOrderInfo order = (YXOrderInfo) msg.obj;
				Intent it = new Intent(YXRechargeMo9Activity.this, 
						YXRechargeMo9WebActivity.class);
				// Both URLs come from the order that payBay filled; the web page reports back once
				// it reaches return_url.
				it.putExtra(YXRechargeMo9WebActivity.EXTRA_NAME_URL, order.mo9payurl);
				it.putExtra(YXRechargeMo9WebActivity.EXTRA_NAME_RETURN_URL, order.return_url);
				startActivityForResult(it, 100);
				break;
			default:
				break;
			}
		};
	};
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Pay info may now be available, so the description and activity title are rebuilt
			// from the current amount.
			if(YXRechargeMainActivity.ACTION_GET_PAY_SUCCESS.equals(action)) {		//充值信息获取成功
				mPayInfo = YXPayInfoUtil.getPayInfo(YXDefine.TYPE_PAY_MO9);
				if(mPayInfo != null) {
					if(!TextUtils.isEmpty(mPayInfo.comment))
						mTvDesc.setText(mPayInfo.comment);
				}
				//设置活动描述（按输入框中的金额）
				String amount = mEtAmount.getText().toString();
				setActDesc(TextUtils.isEmpty(amount) ? 0 : Long.parseLong(amount));
			}
		}
	};
	
	//返回游戏
	private void finishAct() {
		//回到充值结果页面
		Intent it = new Intent(YXRechargeMainActivity.ACTION_RECHARGE_RESULT);
		// The value sent is -99 with no result, payBay's failure code, or the web page's retCode;
		// this method does not close the activity itself.
		it.putExtra("retCode", mRetCode);
		sendBroadcast(it);
	}

}
