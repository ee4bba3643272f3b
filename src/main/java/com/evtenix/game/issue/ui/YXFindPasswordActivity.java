/*
 * Password recovery screen where the user enters a mobile number. onClick validates the number,
 * and requestFindPsw calls YXServiceMgmt.getPsw on a background thread, posting the returned code
 * unchanged as the message what value. mHandler, on the UI thread, hides the progress dialog and
 * maps that code to a toast through the MSG_RES constants, closing the screen only on success. The
 * left header image acts as a back button and the right one is hidden.
 */
package com.evtenix.game.issue.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtenix.game.issue.app.YXServiceMgmt;
import com.evtenix.game.issue.util.YXUtil;

public class YXFindPasswordActivity extends Activity implements OnClickListener{
    
    private View mView;
    private ImageView mImvLeft , mImvRight;
    private TextView mTvCenter;
    private EditText mEtPhone ;
    private Button mBtnSubmit;
    /**
     * Set to this activity when the object is constructed; used as the context for every toast.
     */
    private Context mContext = YXFindPasswordActivity.this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	 // Has to run before setContentView, since window features cannot be requested once
    	 // content is set.
    	 requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mView = YXUtil.getLayout(YXFindPasswordActivity.this, "yx_find_password_activity_layout");
        setContentView(mView);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
    }

    private void init() {
        mImvLeft= (ImageView) YXUtil.getView(YXFindPasswordActivity.this, "imv_left", mView);
        mTvCenter = (TextView) YXUtil.getView(YXFindPasswordActivity.this, "tv_center", mView);
        mImvRight = (ImageView) YXUtil.getView(YXFindPasswordActivity.this, "imv_right", mView);
        mTvCenter.setText(getString(YXUtil.getString(YXFindPasswordActivity.this, "yx_find_psw_forget_psw_text")));
        
        mEtPhone = (EditText) YXUtil.getView(YXFindPasswordActivity.this, "et_phone", mView);
        mBtnSubmit = (Button) YXUtil.getView(YXFindPasswordActivity.this, "btn_submit", mView);
        
        mImvRight.setVisibility(View.GONE);
        mImvLeft.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
        mImvLeft.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);
    }

    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Runs on the UI thread because the handler is built there; it hides the progress
            // dialog first, whatever the code.
            dismissProgressDialog();
            switch (msg.what) {
                // Cases key off the raw getPsw result: 0 is success and finishes the screen, and
                // the negative codes below each get their own toast.
                case MSG_RES_SMS_SEND_SUCCESS:
                    Toast.makeText(mContext, getString(YXUtil.getString(YXFindPasswordActivity.this,"yx_find_psw_success_text")),Toast.LENGTH_LONG).show();
                    finish();
                    break;
                    
                case MSG_RES_PARAM_ERROR:
                    Toast.makeText(mContext, getString(YXUtil.getString(YXFindPasswordActivity.this,"yx_find_psw_param_err_text")),Toast.LENGTH_LONG).show();
                    break;
                    
                case MSG_RES_SING_ERROR:
                    Toast.makeText(mContext, getString(YXUtil.getString(YXFindPasswordActivity.this,"yx_login_info_sign_err_text")),Toast.LENGTH_LONG).show();
                    break;
                    
                case MSG_RES_GAME_UNKNOWN:
                    // Three messages are inline literals instead of string resources, so they show
                    // the same text in every locale.
                    Toast.makeText(mContext, "游戏不存在！",Toast.LENGTH_LONG).show();                    
                    break;

                case MSG_RES_SMS_SEND_FAILURE:
                    Toast.makeText(mContext, "短信发送失败！",Toast.LENGTH_LONG).show();                    
                    break;
                    
                case MSG_RES_BIND_ERROR:
                    Toast.makeText(mContext, "手机未绑定用户!",Toast.LENGTH_LONG).show();                    
                    break;
                    
                // Any code without its own case, for example -1 or -3, gets the generic failure
                // toast and leaves the screen open.
                default:
                    Toast.makeText(mContext, getString(YXUtil.getString(YXFindPasswordActivity.this,"yx_find_psw_fail_text")),Toast.LENGTH_LONG).show();
                    break;
            }

        }
    };
    
    /**
     * Shows the progress dialog before starting the thread so it is visible while the request
     * runs; the phone parameter is final so the thread can capture it.
     */
    private void requestFindPsw(final String phone){
        showProgressDialog(getString(YXUtil.getString(YXFindPasswordActivity.this,"yx_find_psw_loding_text")));
        
        new Thread() {
            public void run() {
                YXServiceMgmt service = new YXServiceMgmt();
                int ret = service.getPsw(YXFindPasswordActivity.this, phone);
                // The service result becomes msg.what directly, so the MSG_RES values must match
                // the codes getPsw returns.
                mHandler.sendEmptyMessage(ret);
            };
        }.start();
    }
    
    private ProgressDialog mProgressDialog;

	private void showProgressDialog(String text) {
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
    
    /**
     * Result codes from getPsw, also used as handler message ids; only 0 counts as success.
     */
    private static final int  MSG_RES_SMS_SEND_SUCCESS = 0;
    private static final int  MSG_RES_SING_ERROR = -2;
    private static final int  MSG_RES_GAME_UNKNOWN = -4;
    private static final int  MSG_RES_PARAM_ERROR = -11;
    private static final int  MSG_RES_SMS_SEND_FAILURE = -12;
    private static final int  MSG_RES_BIND_ERROR = -13;

    @Override
    public void onClick(View v) {
        int id = v.getId();
        
        if(id == mBtnSubmit.getId()){
            // Checks run in order: empty input first, then anything not exactly 11 characters or
            // rejected by YXUtil.checkMobilephone. A 10-digit entry, for example, fails the length
            // test and never reaches the service.
            if(mEtPhone.getText().length()==0){
                Toast.makeText(mContext, getString(YXUtil.getString(YXFindPasswordActivity.this,"yx_find_psw_phone_empty_text")),Toast.LENGTH_LONG).show();
            }else if(mEtPhone.getText().length()!=11 || !YXUtil.checkMobilephone(mEtPhone.getText().toString())){
                Toast.makeText(mContext, getString(YXUtil.getString(YXFindPasswordActivity.this,"yx_find_psw_illegal_text")),Toast.LENGTH_LONG).show();
            }else{/*查找密码*/
                requestFindPsw(mEtPhone.getText().toString());
            }
        }else if(id == mImvLeft.getId()){/*返回按钮*/
            // Left header icon works as back: it finishes without sending any request.
            finish();
        }
    }
}
