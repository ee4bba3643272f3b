/*
 * Shows a recharge screen whose tabs each host a separate payment activity, after dropping any
 * payment kind named in the manifest meta-data "yx_exclude_pay". onCreate builds the tabs, the
 * header and the help popup, registers a receiver for ACTION_RECHARGE_RESULT, shows a loading
 * layer, and then fetches pay info on a worker thread that reports back through mHandler. The back
 * key, the left header icon and a failed fetch all lead to a broadcast of ACTION_RECHARGE_RESULT.
 * The receiver then closes the exit dialog, tears down the tab activities, finishes, and passes
 * retCode to the game's pay callback. initMeta must run before initTab because the flags it clears
 * decide which tabs get added.
 */
package com.evtenix.game.issue.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.evtenix.game.issue.api.YXGameManager;
import com.evtenix.game.issue.app.YXServiceMgmt;
import com.evtenix.game.issue.util.YXUtil;

public class YXRechargeMainActivity extends YXRechargeBaseActivity implements OnClickListener {
	
	/**
	 * The receiver registered in initRegister reads this action's int extra "retCode", defaulting
	 * to -99, and passes it to the pay callback.
	 */
	public final static String ACTION_RECHARGE_RESULT		= "action.com.evtenix.game.recharge.result";
	/**
	 * This class only sends this action, once pay info is fetched, and never listens for it
	 * itself.
	 */
	public final static String ACTION_GET_PAY_SUCCESS		= "action.com.evtenix.game.getPay.success";
	
	/** 充值方式的标记 */
	private final static String TAB_SMS	= "yx_tab_sms";		// 短信支付
	private final static String TAB_MO9	= "yx_tab_mo9";		// mo9支付
	private final static String TAB_ZFB	= "yx_tab_zfb";		// 支付宝
	/**
	 * The exclusion keyword that removes this tab in initMeta is "tcl", not "yl".
	 */
	private final static String TAB_YL	= "ug_tab_yl";		// 银联
	private final static String TAB_CZK	= "ug_tab_czk";		// 充值卡
	private final static String TAB_CFT	= "ug_tab_cft";		// 财付通
	
	/** 获取充值方式的支持状况 */
	private boolean mSMSFlag = true;
	/**
	 * Each flag starts true, so all six tabs appear unless initMeta clears the flag.
	 */
	private boolean mMO9Flag = true;
	private boolean mZfbFlag = true;
	private boolean mYLFlag = true;
	private boolean mCZKFlag = true;
	private boolean mCFTFlag = true;
	
	/** 异步线程事件 */
	private static final int MSG_GET_PAY_OK = 201;
    /**
     * Only the two values need to differ, so that mHandler can tell success from failure.
     */
    private static final int MSG_GET_PAY_FAIL = 202;
    
    /** 退出对话框 */
    private Dialog mExitDialog;
    
	/** 选项卡相关对象 */
	private TabHost mTabHost;
	
	/** 标题栏相关对象 */
	private RelativeLayout mLayHeader;
	private ImageView mImvLeft;
	private ImageView mImvRight;
	private PopupWindow mPop;
	private LinearLayout mLayRecord;
	private LinearLayout mLayService;
	
	/** 加载项 */
	private LinearLayout mLayLoading;
	
	/**
	 * The Handler is built during field initialisation on the thread that creates the activity, so
	 * getPayInfo's worker thread posts its result back here.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_GET_PAY_OK:
				sendBroadcast(new Intent(ACTION_GET_PAY_SUCCESS));
				break;
				
			case MSG_GET_PAY_FAIL:
				Toast.makeText(YXRechargeMainActivity.this, getString(YXUtil.getString(YXRechargeMainActivity.this, "yx_query_recharge_info_text")), Toast.LENGTH_SHORT).show();
				
				// A failed fetch ends the screen with code -99 through the same receiver path as
				// the exit dialog.
				Intent intent = new Intent(ACTION_RECHARGE_RESULT);
				intent.putExtra("retCode", -99);
				sendBroadcast(intent);
				break;
			}
			
			// This runs after both cases, so the loading layer hides whatever the fetch result.
			mLayLoading.setVisibility(View.GONE);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is set, so this call comes
		// before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		
		initMeta();
		
		initTab();
		
		initHeader();
		
		initPop();
		
		initRegister();
		
		/** 初始化加载项 */
		initLoading();
		
		mExitDialog = new Dialog(this, YXUtil.getStyle(this, "yx_FullScreenDialog"));
		
		// The fetch comes last because its handler touches mLayLoading, which initLoading assigns.
		getPayInfo();
	}
	
	/**
	 * 解析manifest配置文件中的参数
	 */
	private void initMeta() {
		// Any failure here is caught and all flags stay true, so all six tabs show. That includes
		// a missing meta-data bundle, or a missing key that leaves split called on null.
		try {
			ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), 
					PackageManager.GET_META_DATA);
			String payExludeType = ai.metaData.getString("yx_exclude_pay");
			
			// split takes a regex, so the pipe is escaped. For example, "sms|czk" gives
			// ["sms","czk"], which clears mSMSFlag and mCZKFlag; unknown words are ignored.
			String[] payType = payExludeType.split("\\|");
			
			for(int i = 0; i < payType.length; i++) {
				String type = payType[i];
				if("sms".equals(type)) {
					mSMSFlag = false;
				} else if("mo9".equals(type)) {
					mMO9Flag = false;
				} else if("zfb".equals(type)) {
					mZfbFlag = false;
				} else if("tcl".equals(type)) {
					mYLFlag = false;
				} else if("czk".equals(type)) {
					mCZKFlag = false;
				} else if("cft".equals(type)) {
					mCFTFlag = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 监听返回键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = true;
		// The back key's up event is consumed here and never reaches super. A press first closes
		// an open popup; otherwise it opens the exit dialog.
		if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
			if(mPop.isShowing()) {
				mPop.dismiss();
				mImvRight.setSelected(false);
			} else {
				showPayDialog();
			}
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// unregisterReceiver throws IllegalArgumentException for a receiver that is not
			// registered, for example when onCreate failed before initRegister, so the call is
			// guarded.
			unregisterReceiver(mReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 初始化加载项
	 */
	private void initLoading() {
		mLayLoading = (LinearLayout) YXUtil.getView(this, "yx_loading_lay", getContentView());
		mLayLoading.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 初始化选项卡
	 */
	private void initTab() {
		mTabHost = this.getTabHost(); 
		
        if(mSMSFlag) {
        	// Tabs are added in this fixed order, so index 0 is the first payment kind that is
        	// still enabled.
        	mTabHost.addTab(mTabHost.newTabSpec(TAB_SMS)
        			.setIndicator(setIndicator(TAB_SMS))
        			.setContent(new Intent(this, YXRechargeSmsActivity.class)));
        }
        
        if(mMO9Flag) {
        	mTabHost.addTab(mTabHost.newTabSpec(TAB_MO9)
        			.setIndicator(setIndicator(TAB_MO9))
        			.setContent(new Intent(this, YXRechargeMo9Activity.class)));
        }
        
        if(mZfbFlag) {
        	mTabHost.addTab(mTabHost.newTabSpec(TAB_ZFB)
        			.setIndicator(setIndicator(TAB_ZFB))
        			.setContent(new Intent(this, YXRechargeBaoActivity.class)));
        }
        
        if(mYLFlag) {
        	mTabHost.addTab(mTabHost.newTabSpec(TAB_YL)
        			.setIndicator(setIndicator(TAB_YL))
        			.setContent(new Intent(this, YXRechargeUnionActivity.class)));
        }
        
        if(mCZKFlag) {
        	mTabHost.addTab(mTabHost.newTabSpec(TAB_CZK)
        			.setIndicator(setIndicator(TAB_CZK))
        			.setContent(new Intent(this, YXRechargeCardActivity.class)));
        }
        
        if(mCFTFlag) {
        	mTabHost.addTab(mTabHost.newTabSpec(TAB_CFT)
        			.setIndicator(setIndicator(TAB_CFT))
        			.setContent(new Intent(this, YXRechargeCftActivity.class)));
        }
        
        mTabHost.getTabWidget().setOrientation(LinearLayout.VERTICAL);
        
        // A current tab is set only when at least one tab was added; if all six are excluded, the
        // tab host stays empty.
        if(mSMSFlag || mMO9Flag || mZfbFlag || mYLFlag || mCZKFlag || mCFTFlag) {
        	mTabHost.setCurrentTab(0);
        }
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initHeader() {
		mLayHeader = (RelativeLayout) YXUtil.getView(this, "yx_recharge_main_head_lay", getContentView());
		
		mImvLeft = (ImageView) YXUtil.getView(this, "imv_left", getContentView());
		mImvRight = (ImageView) YXUtil.getView(this, "imv_right", getContentView());
		mImvLeft.setOnClickListener(this);
		mImvRight.setOnClickListener(this);
		
		mImvRight.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 设置选项卡样式
	 */
	private View setIndicator(String tab) {
		// The indicator is inflated without attaching it to the tab widget (false), because the
		// TabHost attaches it when the tab is added.
		LinearLayout view = (LinearLayout) YXUtil.getLayout(this, "yx_recharge_main_indicator", mTabHost.getTabWidget(), false);
		TextView tvTitle = (TextView) YXUtil.getView(this, "yx_recharge_indicator_tv_title", view);
		ImageView imvIcon = (ImageView) YXUtil.getView(this, "yx_recharge_indicator_imv_icon", view);
		
		if(TAB_SMS.equals(tab)) {
			tvTitle.setText(getString(YXUtil.getString(this, "yx_recharge_sms")));
			imvIcon.setBackgroundResource(YXUtil.getDrawable(this, "yx_st_sms"));
		} else if(TAB_MO9.equals(tab)) {
			tvTitle.setText(getString(YXUtil.getString(this, "yx_recharge_mo9")));
			imvIcon.setBackgroundResource(YXUtil.getDrawable(this, "yx_st_mo9"));
		} else if(TAB_ZFB.equals(tab)) {
			tvTitle.setText(getString(YXUtil.getString(this, "yx_recharge_zfb")));
			imvIcon.setBackgroundResource(YXUtil.getDrawable(this, "yx_st_zfb"));
		} else if(TAB_YL.equals(tab)) {
			tvTitle.setText(getString(YXUtil.getString(this, "yx_recharge_yl")));
			// The icon names do not follow the tab tags: union pay uses "yx_st_wy" and the card
			// tab uses "yx_st_yd".
			imvIcon.setBackgroundResource(YXUtil.getDrawable(this, "yx_st_wy"));
		} else if(TAB_CZK.equals(tab)) {
			tvTitle.setText(getString(YXUtil.getString(this, "yx_recharge_czk")));
			imvIcon.setBackgroundResource(YXUtil.getDrawable(this, "yx_st_yd"));
		} else if(TAB_CFT.equals(tab)) {
			tvTitle.setText(getString(YXUtil.getString(this, "yx_recharge_cft")));
			imvIcon.setBackgroundResource(YXUtil.getDrawable(this, "yx_st_cft"));
		}
		return view;
	}
	
	private void initPop() {
		LinearLayout view = (LinearLayout) YXUtil.getLayout(this, "yx_customer_help");
		// The popup is created non-focusable, so key and touch events still reach this activity.
		// It is closed from dispatchKeyEvent, dispatchTouchEvent and onClick rather than by
		// itself.
		mPop = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		
		mLayRecord = (LinearLayout) YXUtil.getView(this, "yx_customer_help_record", view);
		mLayService = (LinearLayout) YXUtil.getView(this, "yx_customer_help_service", view);
		
		mLayRecord.setOnClickListener(this);
		mLayService.setOnClickListener(this);
	}
	
	private void initRegister() {
		IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_RECHARGE_RESULT);
        registerReceiver(mReceiver, filter);
	}
	
	/**
	 * This receiver is the single place where the screen finishes and the game's pay callback is
	 * invoked.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(ACTION_RECHARGE_RESULT.equals(action)) {
				if(mExitDialog.isShowing()) {
					mExitDialog.dismiss();
				}

				// The embedded tab activities are destroyed first, so they do not outlive this
				// container.
				getLocalActivityManager().removeAllActivities();
				finish();
				
				// finish() only schedules teardown, so the callback still runs after it, with
				// retCode or -99 when the extra is absent.
				YXGameManager.getInstance().getPayCallback().onCallback(intent.getIntExtra("retCode", -99));
			}
		}
	};
	
	private void showPayDialog() {
		LinearLayout view = (LinearLayout) YXUtil.getLayout(this, "yx_recharge_pay_dialog_activity");
		
		TextView tvHead = (TextView) YXUtil.getView(this, "recharge_pay_dialog_head_text", view);
		tvHead.setText(getString(YXUtil.getString(this, "yx_recharge_pay_tips_text")));
		
		TextView tvContent = (TextView) YXUtil.getView(this, "recharge_pay_dialog_content_text", view);
		tvContent.setText(getString(YXUtil.getString(this, "yx_recharge_alert_text")));
		
		Button btnOk = (Button) YXUtil.getView(this, "recharge_pay_dialog_ok_buttton", view);
		Button btnCancel = (Button) YXUtil.getView(this, "recharge_pay_dialog_cancel_buttton", view);
		btnOk.setText(getString(YXUtil.getString(this, "yx_btn_ok_text")));
		btnCancel.setText(getString(YXUtil.getString(this, "yx_btn_cancel_text")));
		
		// The OK button does not dismiss the dialog itself; the receiver dismisses it when the
		// broadcast arrives.
		btnOk.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 发送广播至YXRechargeMainActivity，进行CP回调
				Intent intent = new Intent(ACTION_RECHARGE_RESULT);
				intent.putExtra("retCode", -99);
				sendBroadcast(intent);
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mExitDialog.dismiss();
			}
		});
		
		mExitDialog.setContentView(view);
		mExitDialog.show();
	}

	@Override
	public void onClick(View v) {
		// Views are matched by id, so the header icons and the popup items need distinct ids.
		if(v.getId() == mImvLeft.getId()) {				// 点击返回键
			showPayDialog();
		} else if(v.getId() == mImvRight.getId()) {		// 点击更多
			if(mPop.isShowing()) {
				mPop.dismiss();
				mImvRight.setSelected(false);
			} else {
				// The x offset is the header width minus the popup's width value, which shifts the
				// drop-down toward the header's right edge.
				mPop.showAsDropDown(mLayHeader, mLayHeader.getWidth() - mPop.getWidth(), 0);
				mImvRight.setSelected(true);
			}
		} else if(v.getId() == mLayRecord.getId()) {	// 记录查询
			if(mPop.isShowing()) {
				mPop.dismiss();
				mImvRight.setSelected(false);
			}
			
			Intent intent = new Intent(this, YXRechargeRecordActivity.class);
				startActivity(intent);
		} else if(v.getId() == mLayService.getId()) {	// 在线客服
			if(mPop.isShowing()) {
				mPop.dismiss();
				mImvRight.setSelected(false);
			}
			
			Intent intent = new Intent(this, YXCustomerActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch release inside this activity closes an open popup; the event is still
		// dispatched normally afterwards.
		if(ev.getAction() == MotionEvent.ACTION_UP) {
			if(mPop.isShowing()) {
				mPop.dismiss();
				mImvRight.setSelected(false);
			}
		}
		
		return super.dispatchTouchEvent(ev);
	}
	
	private void getPayInfo() {
		new Thread() {
			@Override
			public void run() {
				// getPayInfos runs off the main thread; only a return of 0 counts as success, and
				// any other value is treated as failure.
				YXServiceMgmt mgmt = new YXServiceMgmt();
				int ret = mgmt.getPayInfos(YXRechargeMainActivity.this);
				if(ret == 0) {
					mHandler.sendEmptyMessage(MSG_GET_PAY_OK);
				} else {
					mHandler.sendEmptyMessage(MSG_GET_PAY_FAIL);
				}
			}
		}.start();
	}
	
}
