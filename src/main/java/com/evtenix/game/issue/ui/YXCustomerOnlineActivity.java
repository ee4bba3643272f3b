/*
 * Customer service info screen: onCreate binds four text views and a loading panel, then
 * getCustomer shows the panel and fetches the details on a background thread through
 * YXServiceMgmt.getCustomer. On a zero code the thread posts the YXCustInfo to mHandler. On the UI
 * thread, mHandler writes each field after its resource label and hides the panel. A nonzero code
 * shows a toast instead.
 */
package com.evtenix.game.issue.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtenix.game.issue.app.YXServiceMgmt;
import com.evtenix.game.issue.model.YXCustInfo;
import com.evtenix.game.issue.util.YXUtil;

/**
 * 客服信息界面
 * 
 */

public class YXCustomerOnlineActivity extends Activity{
	private TextView mTvQQ, mTvDay,mTvTime,  mTvPhone;
	private LinearLayout mLayLoading;
	private View mView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mView = YXUtil.getLayout(this, "yx_customer_service");
		setContentView(mView);
		init();
		getCustomer();
	}

	private void init(){
		mTvQQ = (TextView) YXUtil.getView(this, "tv_qq", mView);
		mTvDay = (TextView) YXUtil.getView(this, "tv_day", mView);
		mTvPhone = (TextView) YXUtil.getView(this, "tv_phone", mView);
		mTvTime = (TextView) YXUtil.getView(this, "tv_time", mView);
		mLayLoading = (LinearLayout) YXUtil.getView(this, "yx_loading_lay", mView);
	}
	
	private static final int MSG_GET_OK = 200;
	private static final int MSG_GET_FAIL = -200;
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_GET_OK:
					YXCustInfo cust =(YXCustInfo)msg.obj;
					// Each line is the localized label followed directly by the raw field value,
					// with no separator added.
					mTvQQ.setText(getString(YXUtil.getString(YXCustomerOnlineActivity.this,"yx_customer_service_info_qq_text"))+cust.qq);
					mTvDay.setText(getString(YXUtil.getString(YXCustomerOnlineActivity.this,"yx_customer_service_info_day_text"))+cust.workDay);
					mTvPhone.setText(getString(YXUtil.getString(YXCustomerOnlineActivity.this,"yx_customer_service_info_phone_text"))+cust.phone);
					mTvTime.setText(getString(YXUtil.getString(YXCustomerOnlineActivity.this,"yx_customer_service_info_time_text"))+cust.workTime);
					// The loading panel is hidden only on success; on failure it stays visible
					// behind the toast.
					mLayLoading.setVisibility(View.GONE);
					break;
				case MSG_GET_FAIL:
					Toast.makeText(YXCustomerOnlineActivity.this, getString(YXUtil.getString(YXCustomerOnlineActivity.this, "yx_query_customer_info_text")), Toast.LENGTH_SHORT).show();
					break;
			}
		};
	};
	
	private void getCustomer(){
		mLayLoading.setVisibility(View.VISIBLE);
		new Thread(){
			public void run() {
				YXServiceMgmt service = new YXServiceMgmt();
				YXCustInfo info = new YXCustInfo();
				// Only a return code of 0 sends the info object on to the handler as msg.obj; any
				// other code sends an empty MSG_GET_FAIL.
				int code = service.getCustomer(YXCustomerOnlineActivity.this, info);
				if(code!=0){
					mHandler.sendEmptyMessage(MSG_GET_FAIL);
				}else{
					Message message = mHandler.obtainMessage();
					message.obj = info;
					message.what = MSG_GET_OK;
					mHandler.sendMessage(message);
				}
			};
		}.start();
	}
}
