/*
 * Customer message screen where the user picks one of two issue options, picks a contact channel
 * from a popup list, enters a description and a contact value, and submits. Clicks on the two
 * option rows, the selector row, the submit button and the four popup rows all go through onClick.
 * onClick updates the shared fields mTitle and mTypeCode. Submitting starts a background thread
 * that calls YXServiceMgmt.sendCusMsg with those fields. The thread reports back through mHandler,
 * which shows a toast, hides the progress dialog and closes the screen on success.
 */
package com.evtenix.game.issue.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtenix.game.issue.app.YXServiceMgmt;
import com.evtenix.game.issue.util.YXUtil;

/**
 * 客服留言界面
 * 
 */

public class YXCustomerMsgActivity extends Activity implements OnClickListener{
	
	private EditText mEtDesc, mEtContact;
	private TextView mTvSuccess, mTvFailure, mTvContact;
	private LinearLayout mLaySuccess, mLayFailure, mLaySelect, mLayQQ, mLayMobile, mLayPhone, mLayEmail;
	private Button mBtnSubmit;
	private View mView;
	
	/**
	 * Popup holding the four contact-channel rows; set by showDialog and cleared by
	 * dimssionDialog, so it is non-null only while the list is open.
	 */
	private Dialog mDialog;
	
	/**
	 * Contact-channel codes passed as the last argument of sendCusMsg; mTypeCode holds the current
	 * one and stays at TYPE_QQ until a popup row is picked.
	 */
	private static final int TYPE_QQ = 111;
	private static final int TYPE_MOBILE = 222;
	private static final int TYPE_PHONE = 333;
	private static final int TYPE_EMAIL = 444;
	private int mTypeCode = TYPE_QQ;
	
	/**
	 * Title sent with the message: the text of whichever issue option row was last picked, copied
	 * from its TextView.
	 */
	private String mTitle = "";
	
	private ProgressDialog mProgressDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because requesting a window feature after content is
		// added throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mView = YXUtil.getLayout(this, "yx_customer_msg");
		setContentView(mView);
		init();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes any progress dialog still showing when the screen is torn down, for example if
		// the user leaves before the submit thread reports back.
		dismissProgressDialog();
	}

	private void init(){
		mLaySuccess = (LinearLayout) YXUtil.getView(this, "lay_recharge_success", mView);
		mLayFailure = (LinearLayout) YXUtil.getView(this, "lay_recharge_failure", mView);
		mTvSuccess = (TextView) YXUtil.getView(this, "tv_recharge_success", mView);
		mTvFailure = (TextView) YXUtil.getView(this, "tv_recharge_failure", mView);
		mEtDesc = (EditText) YXUtil.getView(this, "et_recharge_desc", mView);
		mEtContact = (EditText) YXUtil.getView(this, "et_contact", mView);
		mTvContact = (TextView) YXUtil.getView(this, "tv_contact", mView);
		mLaySelect = (LinearLayout) YXUtil.getView(this, "lay_select", mView);
		mBtnSubmit = (Button) YXUtil.getView(this, "btn_submit", mView);
		
		mLaySuccess.setOnClickListener(this);
		mLayFailure.setOnClickListener(this);
		mLaySelect.setOnClickListener(this);
		mBtnSubmit.setOnClickListener(this);
		
		// Selects the first option by default: mTitle takes its text, its TextView gets the
		// highlighted check drawable and the other gets the plain one, the same state the option
		// click branch sets.
		mTypeCode = TYPE_QQ;
		mTitle = mTvSuccess.getText().toString();
		mTvSuccess.setCompoundDrawablesWithIntrinsicBounds(YXUtil.getDrawable(this, "yx_customer_check_h"), 0, 0, 0);
		mTvFailure.setCompoundDrawablesWithIntrinsicBounds(YXUtil.getDrawable(this, "yx_customer_check"),0, 0, 0);
	}
	
	private static final int MSG_GET_OK = 200;
	private static final int MSG_GET_FAIL = -200;
	/**
	 * Created on the main thread as a field initializer, so handleMessage runs on the UI thread
	 * and may touch views; the submit thread only posts MSG_GET_OK or MSG_GET_FAIL to it.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case MSG_GET_OK:
					Toast.makeText(YXCustomerMsgActivity.this, getString(YXUtil.getString(
							YXCustomerMsgActivity.this, "yx_customer_msg_info_submit_success_text")), Toast.LENGTH_SHORT).show();
					dismissProgressDialog();
					// Only success closes the screen; on failure the typed input is kept so the
					// user can submit again.
					finish();
					break;
				case MSG_GET_FAIL:
					Toast.makeText(YXCustomerMsgActivity.this, getString(YXUtil.getString(
							YXCustomerMsgActivity.this, "yx_customer_msg_info_submit_fail_text")), Toast.LENGTH_SHORT).show();
					dismissProgressDialog();
					break;
			}
		};
	};
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// The two option rows act as a radio pair: picking one sets mTitle from its label and
		// swaps the highlighted and plain check drawables between them.
		if(id == mLaySuccess.getId()){
			mTitle = mTvSuccess.getText().toString();
			mTvSuccess.setCompoundDrawablesWithIntrinsicBounds(YXUtil.getDrawable(this, "yx_customer_check_h"), 0, 0, 0);
			mTvFailure.setCompoundDrawablesWithIntrinsicBounds(YXUtil.getDrawable(this, "yx_customer_check"),0, 0, 0);
		}else if(id == mLayFailure.getId()){
			mTitle = mTvFailure.getText().toString();
			mTvSuccess.setCompoundDrawablesWithIntrinsicBounds(YXUtil.getDrawable(this, "yx_customer_check"),
					0, 0, 0);
			mTvFailure.setCompoundDrawablesWithIntrinsicBounds(YXUtil.getDrawable(this, "yx_customer_check_h"),0, 0, 0);
		}else if(id == mLaySelect.getId()){
			showDialog(this);
		}else if(id == mBtnSubmit.getId()){/*提交*/
			String desc = mEtDesc.getText().toString();
			String contact = mEtContact.getText().toString();
			// Only the contact field is required; an empty description is still sent.
			if(TextUtils.isEmpty(contact)){
				Toast.makeText(this, getString(YXUtil.getString(this, "yx_customer_msg_input_contact_text")), Toast.LENGTH_SHORT).show();
				return;
			}
			sendMsg(desc, contact);
		}else if(id == mLayQQ.getId()){
			mTypeCode = TYPE_QQ;
			mTvContact.setText(getString(YXUtil.getString(this, "yx_customer_msg_qq_text")));
			mEtContact.setText("");
			mEtContact.setHint(getString(YXUtil.getString(this, "yx_customer_msg_input_qq_text")));
			mEtContact.setInputType(InputType.TYPE_CLASS_NUMBER);
			dimssionDialog();
		}else if(id == mLayMobile.getId()){
			mTypeCode = TYPE_MOBILE;
			mTvContact.setText(getString(YXUtil.getString(this, "yx_customer_msg_mobile_text")));
			mEtContact.setText("");
			mEtContact.setHint(getString(YXUtil.getString(this, "yx_customer_msg_input_mobile_text")));
			mEtContact.setInputType(InputType.TYPE_CLASS_PHONE);
			dimssionDialog();
		}else if(id == mLayPhone.getId()){
			mTypeCode = TYPE_PHONE;
			mTvContact.setText(getString(YXUtil.getString(this, "yx_customer_msg_phone_text")));
			mEtContact.setText("");
			mEtContact.setHint(getString(YXUtil.getString(this, "yx_customer_msg_input_phone_text")));
			mEtContact.setInputType(InputType.TYPE_CLASS_PHONE);
			dimssionDialog();
		}else if(id == mLayEmail.getId()){
			mTypeCode = TYPE_EMAIL;
			mTvContact.setText(getString(YXUtil.getString(this, "yx_customer_msg_email_text")));
			mEtContact.setText("");
			mEtContact.setHint(getString(YXUtil.getString(this, "yx_customer_msg_input_email_text")));
			// Email needs the text class combined with the email-address variation; QQ uses a
			// numeric keyboard and both phone types use the phone keyboard.
			mEtContact.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			dimssionDialog();
		}
	}
	
	/**
	 * Builds a fresh popup on every call from the list layout with the full-screen dialog style,
	 * and rebinds the four row fields to its views with this activity as their click listener.
	 */
	private void showDialog(Context context) {
		View view = YXUtil.getLayout(this, "yx_customer_msg_list");
		mDialog = new Dialog(context, YXUtil.getStyle(this, "yx_FullScreenDialog"));
		mLayQQ = (LinearLayout) YXUtil.getView(this, "lay_qq", view);
		mLayMobile = (LinearLayout) YXUtil.getView(this, "lay_mobile", view);
		mLayPhone = (LinearLayout) YXUtil.getView(this, "lay_phone", view);
		mLayEmail = (LinearLayout) YXUtil.getView(this, "lay_email", view);
		
		mLayQQ.setOnClickListener(this);
		mLayMobile.setOnClickListener(this);
		mLayPhone.setOnClickListener(this);
		mLayEmail.setOnClickListener(this);
		mDialog.setContentView(view);
		
		mDialog.show();
	}
	
	/**
	 * Shows the progress dialog on the UI thread, then runs the network call off it. mTitle and
	 * mTypeCode are read by the thread when it runs, so it sends whatever values they hold at that
	 * moment.
	 */
	private void sendMsg(final String desc, final String contact){
		showProgressDialog(getString(YXUtil.getString(this, "yx_customer_msg_info_submit_msg_text")));
		new Thread(){
			public void run() {
				YXServiceMgmt service = new YXServiceMgmt();
				int code = service.sendCusMsg(YXCustomerMsgActivity.this, mTitle, desc, contact, mTypeCode);
				// A return code of 0 means success; any other value, for example -1, is reported
				// as failure.
				if(code!=0){
					mHandler.sendEmptyMessage(MSG_GET_FAIL);
				}else{
					mHandler.sendEmptyMessage(MSG_GET_OK);
				}
			};
		}.start();
	}
	
	/**
	 * Does nothing when no popup is open; nulling the field lets the next showDialog start fresh.
	 */
	private void dimssionDialog(){
		if(null != mDialog){
			mDialog.dismiss();
			mDialog = null;
		}
	}
	
	private void showProgressDialog(String text) {
		// Dismisses any previous dialog first so at most one progress dialog is referenced. The
		// dialog is indeterminate and cancelable, and cancelling only hides it without stopping
		// the submit thread.
		dismissProgressDialog();
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setMessage(text);
		mProgressDialog.show();
	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
}
