/*
 * Lets a user change a password: the form collects account, old password, new password with
 * confirmation and a phone number, and checks them locally. It then hands them to
 * YXServiceMgmt.modifyPsw on a background thread while a progress dialog shows. The worker posts
 * the returned result code straight into mHandler as the message what. The handler closes the
 * dialog and maps the code to a toast. Only code 0 closes the screen; every other code leaves the
 * form open for another try.
 */
package com.evtenix.game.issue.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtenix.game.issue.app.YXServiceMgmt;
import com.evtenix.game.issue.model.YXSystem;
import com.evtenix.game.issue.util.YXUtil;

/**
 * 修改密码Activity
 */
public class YXAccountModifyActivity extends Activity implements View.OnClickListener {
    private View mView;
    private ImageView mImvLeft;
    private TextView mTvCenter;
    private ImageView mImvRight;
    private EditText mEtAccount;
    private EditText mEtOldPsw;
    private EditText mEtNewPsw;
    private EditText mEtConfirmPsw;
    private EditText mEtPhone;
    private Button mBtnSubmit;
    /**
     * Result codes returned by YXServiceMgmt.modifyPsw; the worker sends them unchanged as the
     * message what, so these values must match that method's codes. Any code not listed here falls
     * to the handler's default branch.
     */
    private static final int MSG_RES_MODIFY_SUCCESS = 0;
    private static final int MSG_RES_OAUTH_FAILURE = -2;
    private static final int MSG_RES_GAME_UNKNOWN = -4;
    private static final int MSG_RES_PARAM_ERROR = -11;
    private static final int MSG_RES_ACC_PSW_ERROR = -12;
    private static final int MSG_RES_PHONE_ERROR = -13;
    private static final int MSG_RES_BIND_ERROR = -14;
    private static final int MSG_RES_MODIFY_ERROR = -15;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView (here, before super.onCreate and the layout load), or
        // the platform rejects the feature request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // The layout and each view are looked up by resource name through YXUtil, so these strings
        // must match the names in the layout resources.
        mView = YXUtil.getLayout(this, "yx_modify_psw_activity_layout");
        setContentView(mView);
        init();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing the dialog here keeps it from outliving the activity when the screen is
        // destroyed while a request is still running.
        dismissProgressDialog();
    }

    private void init() {
        mImvLeft = (ImageView) YXUtil.getView(this, "imv_left", mView);
        mTvCenter = (TextView) YXUtil.getView(this, "tv_center", mView);
        mImvRight = (ImageView) YXUtil.getView(this, "imv_right", mView);
        mTvCenter.setText("修改密码");
        mImvLeft.setOnClickListener(this);

        mImvRight.setVisibility(View.GONE);

        mEtAccount = (EditText) YXUtil.getView(this, "et_account", mView);
        mEtOldPsw = (EditText) YXUtil.getView(this, "et_old_psw", mView);
        mEtNewPsw = (EditText) YXUtil.getView(this, "et_new_psw", mView);
        mEtConfirmPsw = (EditText) YXUtil.getView(this, "et_confirm_psw", mView);
        mEtPhone = (EditText) YXUtil.getView(this, "et_phone", mView);
        mBtnSubmit = (Button) YXUtil.getView(this, "btn_submit", mView);

        mImvLeft.setOnClickListener(this);
        mBtnSubmit.setOnClickListener(this);

        // The password fields start empty each time the form is built; the account and phone
        // fields keep whatever the layout provides.
        mEtOldPsw.setText("");
        mEtNewPsw.setText("");
        mEtConfirmPsw.setText("");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mImvLeft.getId()) {
            finish();
        } else if (v.getId() == mBtnSubmit.getId()) {

            String uid = mEtAccount.getText().toString();
            String oldPsw = mEtOldPsw.getText().toString();
            String newPsw = mEtNewPsw.getText().toString();
            String confirmPsw = mEtConfirmPsw.getText().toString();
            String phoneStr = mEtPhone.getText().toString();
            // Account, old, new and confirmation must all be non-empty; the phone is checked only
            // below, and only when binding is set.
            if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(oldPsw) || TextUtils.isEmpty(newPsw)
                    || TextUtils.isEmpty(confirmPsw)) {
                Toast.makeText(this, "账号或密码不能为空!", Toast.LENGTH_SHORT).show();

            } else if (!newPsw.equals(confirmPsw)) {
                Toast.makeText(this, "两次密码输入不一致，请重新输入!", Toast.LENGTH_SHORT).show();
            } else {
                // When YXSystem.getBindFlag reports true, a phone number is required; otherwise an
                // empty phone string is passed on as is.
                if (YXSystem.getBindFlag(this) && TextUtils.isEmpty(phoneStr)) {
                    Toast.makeText(YXAccountModifyActivity.this, "请输入绑定的手机号!", Toast.LENGTH_SHORT).show();
                } else {
                    modifyPsw(uid, oldPsw, newPsw, phoneStr);
                }

            }


        }
    }

    /**
     * Runs the request off the UI thread; the parameters are final so the anonymous thread can
     * capture them. The dialog shown first is closed by the handler, whatever code comes back.
     */
    private void modifyPsw(final String uid, final String oldPsw, final String newPsw, final String phone) {
        showProgressDialog("正在修改密码...");
        new Thread() {

            public void run() {
                YXServiceMgmt mgmt = new YXServiceMgmt();
                int resCode = mgmt.modifyPsw(YXAccountModifyActivity.this, uid, oldPsw, newPsw, phone);
                // Posting to mHandler moves the result back to the handler's thread, where toasts
                // and finish may be called.
                mHandler.sendEmptyMessage(resCode);

            }
        }.start();
    }

    /**
     * Created as a field while the activity is constructed, so it binds to that thread's looper,
     * normally the main thread.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Closed before the switch so every outcome, including the default, removes the
            // spinner.
            dismissProgressDialog();
            switch (msg.what) {
                case MSG_RES_MODIFY_SUCCESS: {

                    Toast.makeText(YXAccountModifyActivity.this, "修改成功！", Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                }
                case MSG_RES_OAUTH_FAILURE: {
                    Toast.makeText(YXAccountModifyActivity.this, "签名验证失败！", Toast.LENGTH_SHORT).show();
                    break;
                }
                case MSG_RES_GAME_UNKNOWN: {
                    Toast.makeText(YXAccountModifyActivity.this, "游戏不存在！", Toast.LENGTH_SHORT).show();
                    break;
                }
                case MSG_RES_PARAM_ERROR: {
                    Toast.makeText(YXAccountModifyActivity.this, "参数错误！", Toast.LENGTH_SHORT).show();
                    break;
                }
                case MSG_RES_ACC_PSW_ERROR: {
                    Toast.makeText(YXAccountModifyActivity.this, "账号或密码不正确，请重新输入！", Toast.LENGTH_SHORT).show();
                    break;
                }
                // A phone mismatch (-13) and a bind error (-14) show the same message.
                case MSG_RES_PHONE_ERROR: {
                    Toast.makeText(YXAccountModifyActivity.this, "输入的手机号绑定错误！", Toast.LENGTH_SHORT).show();
                    break;
                }
                case MSG_RES_MODIFY_ERROR: {
                    Toast.makeText(YXAccountModifyActivity.this, "修改失败！", Toast.LENGTH_SHORT).show();
                    break;
                }
                case MSG_RES_BIND_ERROR: {
                    Toast.makeText(YXAccountModifyActivity.this, "输入的手机号绑定错误！", Toast.LENGTH_SHORT).show();
                    break;
                }
                // Any code not listed above, such as -1 or a positive number, is shown as a
                // network error message.
                default: {
                    Toast.makeText(YXAccountModifyActivity.this, "网络错误，请稍候重试!", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }
    };

    private ProgressDialog mProgressDialog = null;

    private void showProgressDialog(String text) {
        // Closes any earlier dialog first, so at most one is held in mProgressDialog.
        dismissProgressDialog();
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setIndeterminate(true);
        // Cancelable, so the user can close it with back; the worker thread keeps running and its
        // result is still handled.
        mProgressDialog.setCancelable(true);
        mProgressDialog.setMessage(text);
        mProgressDialog.show();
    }

    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Nulling the field makes repeated calls harmless, for example from both the handler
            // and onDestroy.
            mProgressDialog = null;
        }
    }
}
