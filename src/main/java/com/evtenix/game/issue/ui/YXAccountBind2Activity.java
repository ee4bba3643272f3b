/*
 * Lets a signed-in user bind a phone number to the account in two steps: request a verification
 * code, then submit the phone and the code. Both network calls run on worker threads started by
 * getCode and bindPhone. Each thread reports back to mHandler with a message code, so widgets are
 * only changed inside handleMessage. The code the server returns is kept in mCode, and the bind
 * button compares the typed code against it before calling the server. The caller receives result
 * 200 after a successful bind and 999 when the user backs out.
 */
package com.evtenix.game.issue.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtenix.game.issue.app.YXServiceMgmt;
import com.evtenix.game.issue.model.YXBindInfo;
import com.evtenix.game.issue.model.YXSystem;
import com.evtenix.game.issue.util.YXUtil;

/**
 * description 账号绑定界面Activity
 * 
 */
public class YXAccountBind2Activity extends Activity implements OnClickListener{
	private View mView;
	private ImageView mImvLeft, mImvRight;
	private TextView mTvCenter, mTvAccInfo, mTvDesc;
	private EditText mEtPhone, mEtVerify;
	private Button mBtnVerify, mBtnBind;
	private ProgressDialog mProgressDialog;
	/**
	 * Code from the last getCode request, written by the worker thread. It is null before any
	 * request and set to an empty string after a failed one, so a typed code cannot match until a
	 * request succeeds.
	 */
	private String mCode;
	
	/**
	 * The bind results are the raw value returned by bindAccount and are sent as the message what,
	 * so these constants must equal those return values. 100 and 101 are posted only by getCode.
	 */
	private static final int MSG_RES_BIND_SUCCESS 		= 0;
	private static final int MSG_RES_BIND_NOT_EXSIT 	= 1;
	private static final int MSG_RES_ACCOUNT_UNEXSIT 	= -2;
	private static final int MSG_RES_PARAM_ERROR		= -11;
	private static final int MSG_RES_BIND_EXSIT 		= 20;	// 该手机已被绑定
	private static final int MSG_RES_CODE_ERROR 		= 21;	// 验证码错误
	
	private static final int MSG_RES_GET_CODE_SUCCESS	= 100;
	private static final int MSG_RES_GET_CODE_FAILURE	= 101;
	
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			// Every message ends a pending request, so the dialog is closed first. On countdown
			// ticks it is already null and this does nothing.
			dismissProgressDialog();
			switch (msg.what) {
			case MSG_RES_BIND_SUCCESS:
				Toast.makeText(YXAccountBind2Activity.this, "绑定成功！", Toast.LENGTH_SHORT).show();
				setResult(200);
				finish();
				break;
			case MSG_RES_BIND_NOT_EXSIT:
				Toast.makeText(YXAccountBind2Activity.this, "系统异常，绑定失败！", Toast.LENGTH_SHORT).show();
				break;
			case MSG_RES_ACCOUNT_UNEXSIT:
				Toast.makeText(YXAccountBind2Activity.this, "账号不存在！", Toast.LENGTH_SHORT).show();
				break;
			case MSG_RES_PARAM_ERROR:
				Toast.makeText(YXAccountBind2Activity.this, "参数错误！", Toast.LENGTH_SHORT).show();
				break;
			case MSG_RES_BIND_EXSIT:
				Toast.makeText(YXAccountBind2Activity.this, "该手机已经绑定其他账号！", Toast.LENGTH_SHORT).show();
				break;
			case MSG_RES_CODE_ERROR:
				Toast.makeText(YXAccountBind2Activity.this, "验证码错误！", Toast.LENGTH_SHORT).show();
				break;
			case MSG_RES_GET_CODE_SUCCESS:
				// countdown: re-post itself every second until time reaches zero (or the screen is destroyed)
				Bundle data = msg.getData();
				int time  = data.getInt("time");
				String code = data.getString("code");
				// Starting from time 3, the button reads 3秒, 2秒 and 1秒 about a second apart. The
				// fourth message carries 0 and re-enables the button.
				if(time <= 0){
					mBtnVerify.setText("获取验证码");
					mBtnVerify.setEnabled(true);
				} else {
					mBtnVerify.setText(time + "秒");
					mBtnVerify.setEnabled(false);
					Bundle nextData = new Bundle();
					nextData.putInt("time", time-1);
					nextData.putString("code", code);
					Message nextMsg = mHandler.obtainMessage();
					nextMsg.what = MSG_RES_GET_CODE_SUCCESS;
					nextMsg.setData(nextData);
					mHandler.sendMessageDelayed(nextMsg, 1000);
				}
				break;
			case MSG_RES_GET_CODE_FAILURE:
				Toast.makeText(YXAccountBind2Activity.this, "验证码获取失败！", Toast.LENGTH_SHORT).show();
				break;
			// Any other value returned by bindAccount ends up here.
			default:
				Toast.makeText(YXAccountBind2Activity.this, "网络连接错误，请稍候重试！", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// The layout and its views are looked up by resource name through YXUtil rather than by
		// generated ids.
		mView = YXUtil.getLayout(this, "yx_account_bind2");
		setContentView(mView);
		init();
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		dismissProgressDialog();
		// Dropping queued ticks stops the countdown from touching the button after the screen is
		// gone.
		mHandler.removeMessages(MSG_RES_GET_CODE_SUCCESS);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// 999 marks a cancel, the same result the title-bar left icon gives.
			setResult(999);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void init() {
		mImvLeft = (ImageView) YXUtil.getView(this, "imv_left", mView);
		mTvCenter = (TextView) YXUtil.getView(this, "tv_center", mView);
		mImvRight = (ImageView) YXUtil.getView(this, "imv_right", mView);
		mImvLeft.setOnClickListener(this);
		mImvRight.setVisibility(View.GONE);
		mTvCenter.setText("绑定手机");
		mTvAccInfo = (TextView) YXUtil.getView(this, "tv_account_info", mView);
		mEtPhone = (EditText) YXUtil.getView(this, "et_phone", mView);
		mEtVerify = (EditText) YXUtil.getView(this, "et_verify", mView);
		mBtnVerify = (Button) YXUtil.getView(this, "btn_verify", mView);
		mBtnBind = (Button) YXUtil.getView(this, "btn_bind", mView);
		mTvDesc = (TextView) YXUtil.getView(this, "tv_desc", mView);
		mBtnVerify.setOnClickListener(this);
		mBtnBind.setOnClickListener(this);
		// Greets the stored uid, coloured orange with an HTML font tag.
		mTvAccInfo.setText(Html.fromHtml("尊敬的<font color=#ff9600>" + YXSystem.getUid(this) + "</font>，你好！"));
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if(vId == mImvLeft.getId()){
			setResult(999);
			finish();
		} else if(vId == mBtnVerify.getId()){
			String phone = mEtPhone.getText().toString();
			if(TextUtils.isEmpty(phone)){
				Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
			} else {
				// Only emptiness is checked here; the phone format is left to the server.
				getCode(phone);
			}
		} else if(vId == mBtnBind.getId()){
			String phone = mEtPhone.getText().toString();
			String code = mEtVerify.getText().toString();
			if(TextUtils.isEmpty(phone)){
				Toast.makeText(this, "手机号不能为空！", Toast.LENGTH_SHORT).show();
			} else if(TextUtils.isEmpty(code)){
				Toast.makeText(this, "验证码不能为空！", Toast.LENGTH_SHORT).show();
			} else if(!code.equals(mCode)){
				Toast.makeText(this, "验证码错误！", Toast.LENGTH_SHORT).show();
			} else {
				// Stops the countdown and resets the verify button before binding, so the user can
				// request a new code right away if the bind fails.
				mHandler.removeMessages(MSG_RES_GET_CODE_SUCCESS);
				mBtnVerify.setText("获取验证码");
				mBtnVerify.setEnabled(true);
				bindPhone(phone, code);
			}
		}
	}
	
	private void showProgressDialog(String msg) {
		// Closes any earlier dialog so that only one is tracked in mProgressDialog.
		dismissProgressDialog();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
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
	
	private void getCode(final String phone) {
		showProgressDialog("正在获取验证码，请稍等...");
		new Thread() {
			@Override
			public void run() {
				YXBindInfo info = new YXBindInfo();
				// A return of 0 is treated as success; the call fills info with the code and the
				// countdown length.
				int ret = new YXServiceMgmt().getBindCode(YXAccountBind2Activity.this, YXSystem.getUid(YXAccountBind2Activity.this), phone, info);
				if(ret != 0){
					mCode = "";
					mHandler.sendEmptyMessage(MSG_RES_GET_CODE_FAILURE);
				}else {
					mCode = info.code;
					Bundle data = new Bundle();
					data.putString("code", info.code);
					// info.time is the number of seconds the verify button stays disabled.
					data.putInt("time", info.time);
					Message msg = mHandler.obtainMessage();
					msg.what = MSG_RES_GET_CODE_SUCCESS;
					msg.setData(data);
					mHandler.sendMessage(msg);
				}
			}
		}.start();
	}
	
	private void bindPhone(final String phone, final String code) {
		showProgressDialog("正在绑定手机，请稍等...");
		new Thread() {
			@Override
			public void run() {
				int res = new YXServiceMgmt().bindAccount(YXAccountBind2Activity.this, YXSystem.getUid(YXAccountBind2Activity.this), phone, code);
				// The server result goes straight into the message what, and handleMessage maps it
				// through the constants above.
				mHandler.sendEmptyMessage(res);
			}
		}.start();
	}
	
}
