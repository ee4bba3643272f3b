/*
 * Account registration screen that validates a proposed account name and password locally, then
 * calls YXServiceMgmt.register on a worker thread. The returned code becomes a toast, or, on code
 * 0, a jump to YXAccountBind1Activity in register mode. The agreement link fetches the terms text
 * through YXServiceMgmt.getService, also off the UI thread, and opens YXServiceTermActivity with
 * it. Both workers report through the one mHandler, which closes the shared progress dialog before
 * acting. Two flags, mIsShowPsw and mIsAgree, track the show-password and agreement toggles and
 * drive their icons.
 */
package com.evtenix.game.issue.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtenix.game.issue.app.YXServiceMgmt;
import com.evtenix.game.issue.model.YXString;
import com.evtenix.game.issue.util.YXUtil;

import java.util.regex.Pattern;

public class YXAccountRegisterActivity extends Activity implements View.OnClickListener, TextWatcher {

    /**
     * Register result codes, sent by the worker as the message what; they must match what
     * YXServiceMgmt.register returns.
     */
    private static final int MSG_RES_REGIST_SUCCESS = 0;
    private static final int MSG_RES_OAUTH_FAILURE = -2;
    private static final int MSG_RES_GAME_UNKNOWN = -4;
    /**
     * Local codes for the terms request, kept apart from the register codes so one handler can
     * tell the two flows apart.
     */
    private static final int MSG_RES_GET_SERVICE_SUCCESS = 100;
    private static final int MSG_RES_GET_SERVICE_ERROR = 101;

    private static final int MSG_RES_PARAM_ERROR = -11;
    private static final int MSG_RES_USER_EXSIT = -12;
    private static final int MSG_RES_REGIST_ERROR = -13;
    private View mView;
    private ImageView mImvLeft;
    private TextView mTvCenter;
    private ImageView mImvRight;
    private EditText mEtUid;
    private EditText mEtPsw;
    private EditText mEtConfirm;
    private TextView mTvShowPsw;
    private TextView mTvAgree;
    private ImageView mImvAgree;
    private Button mBtnRegister;
    private boolean mIsShowPsw;
    private boolean mIsAgree;
    private Context mContext = this;
    /**
     * Bound at construction to the creating thread's looper, so handleMessage runs where views and
     * startActivity may be used.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            dismissProgressDialog();
            switch (msg.what) {

                // msg.obj holds the terms text fetched in getSerice. It is passed to
                // YXServiceTermActivity under the key EXTRA_NAME.
                case MSG_RES_GET_SERVICE_SUCCESS: {
                    Intent it = new Intent(YXAccountRegisterActivity.this, YXServiceTermActivity.class);
                    it.putExtra(YXServiceTermActivity.EXTRA_NAME, (String) msg.obj);
                    startActivity(it);
                    break;
                }
                case MSG_RES_GET_SERVICE_ERROR: {
                    Toast.makeText(mContext, "获取失败！", Toast.LENGTH_LONG).show();
                    break;
                }
                case MSG_RES_REGIST_SUCCESS: {
                    // On success the bind screen starts with the register action, and this screen
                    // finishes so that back does not return to the form.
                    Intent intent = new Intent(YXAccountRegisterActivity.this, YXAccountBind1Activity.class);
                    intent.putExtra(YXAccountBind1Activity.EXTRA_NAME_ACTION, YXAccountBind1Activity.EXTRA_NAME_ACTION_REGISTER);
                    startActivity(intent);
                    finish();
                    break;
                }
                case MSG_RES_OAUTH_FAILURE: {
                    Toast.makeText(mContext, "签名验证失败！", Toast.LENGTH_LONG).show();
                    break;
                }
                case MSG_RES_GAME_UNKNOWN: {
                    Toast.makeText(mContext, "未知联运游戏！", Toast.LENGTH_LONG).show();
                    break;
                }
                case MSG_RES_PARAM_ERROR: {
                    Toast.makeText(mContext, "参数错误！", Toast.LENGTH_LONG).show();
                    break;
                }
                case MSG_RES_USER_EXSIT: {
                    Toast.makeText(mContext, "用户名已存在！", Toast.LENGTH_LONG).show();
                    break;
                }
                case MSG_RES_REGIST_ERROR: {
                    Toast.makeText(mContext, "注册失败！", Toast.LENGTH_LONG).show();
                    break;
                }
                // Any code not listed, such as -1 or 5, is reported as a registration failure with
                // a hint to check the network.
                default: {
                    Toast.makeText(mContext, "注册失败，请检查网络！", Toast.LENGTH_LONG).show();
                    break;
                }
            }
        }
    };
    private ProgressDialog mProgressDialog = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        mView = YXUtil.getLayout(this, "yx_register_activity_layout");
        setContentView(mView);
        init();
    }

    private void init() {
        mImvLeft = (ImageView) YXUtil.getView(this, "imv_left", mView);
        mTvCenter = (TextView) YXUtil.getView(this, "tv_center", mView);
        mImvRight = (ImageView) YXUtil.getView(this, "imv_right", mView);
        mTvCenter.setText(getString(YXUtil.getString(this, "yx_find_psw_forget_psw_text")));

        mEtUid = (EditText) YXUtil.getView(this, "et_account", mView);
        mEtPsw = (EditText) YXUtil.getView(this, "et_psw", mView);
        mEtConfirm = (EditText) YXUtil.getView(this, "et_confirm", mView);
        mTvShowPsw = (TextView) YXUtil.getView(this, "tv_show_psw", mView);
        mTvAgree = (TextView) YXUtil.getView(this, "tv_agree_service", mView);
        mImvAgree = (ImageView) YXUtil.getView(this, "imv_agree", mView);
        mBtnRegister = (Button) YXUtil.getView(this, "btn_register", mView);


        mImvRight.setVisibility(View.GONE);


        mImvLeft.setOnClickListener(this);
        mTvShowPsw.setOnClickListener(this);
        mTvAgree.setOnClickListener(this);
        mImvAgree.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);


        // Overrides the title set from resources earlier in init.
        mTvCenter.setText("注册账号");
        // Starts hidden; setEditType applies the matching input type and icon so the flag and the
        // views agree.
        mIsShowPsw = false;
        setEditType(mIsShowPsw);

        // Agreement starts checked, so a user who never touches the box can register.
        mIsAgree = true;
        setAgree(mIsAgree);

        // The account field is pre-filled from YXUtil.genRandom with the argument 14, the same
        // limit that onClick enforces on submit.
        mEtUid.setText(YXUtil.genRandom(14));
        mEtPsw.setText("");
        mEtConfirm.setText("");
        // Registered after the pre-fill, so filling the account does not trigger beforeTextChanged
        // and wipe the password fields.
        mEtUid.addTextChangedListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissProgressDialog();
        // Removes the watcher added in init.
        mEtUid.removeTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        // Show-password toggle: setEditType receives the new state, then the flag is flipped to
        // match.
        if (v.getId() == mTvShowPsw.getId()) {
            if (mIsShowPsw) {
                setEditType(false);
                mIsShowPsw = false;
            } else {
                setEditType(true);
                mIsShowPsw = true;
            }
        } else if (v.getId() == mTvAgree.getId()) {
            // Tapping the agreement text fetches the terms from the server; it does not toggle
            // agreement.
            getSerice();
        } else if (v.getId() == mImvAgree.getId()) {
            if (mIsAgree) {
                setAgree(false);
                mIsAgree = false;
            } else {
                setAgree(true);
                mIsAgree = true;
            }
        } else if (v.getId() == mImvLeft.getId()) {
            finish();
        } else if (v.getId() == mBtnRegister.getId()) {
            String uid = mEtUid.getText().toString();
            String psw = mEtPsw.getText().toString();
            String confirm = mEtConfirm.getText().toString();
            // Checks run in order and stop at the first failure, so only one toast is shown per
            // tap.
            if (TextUtils.isEmpty(uid)) {
                Toast.makeText(this, "账号不能为空！", Toast.LENGTH_SHORT).show();
            } else if (!Pattern.compile("[a-z0-9]*").matcher(uid).matches()) {
                Toast.makeText(this, "账号格式不对，请使用字母和数字！", Toast.LENGTH_SHORT).show();
            } else if (uid.length() > 14) {
                Toast.makeText(this, "账号太长，请使用14位以内字符！", Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(psw)) {
                Toast.makeText(this, "密码不能为空！", Toast.LENGTH_SHORT).show();
            } else if (psw.length() < 6 || psw.length() > 20) {
                Toast.makeText(this, "密码字符不正确，请控制在6-20字符之间！", Toast.LENGTH_SHORT).show();
            } else if (!psw.equals(confirm)) {
                Toast.makeText(this, "密码两次输入不一致，请重新输入！", Toast.LENGTH_SHORT).show();
            } else if (!mIsAgree) {
                Toast.makeText(this, "您尚未同意有信游戏用户协议，无法完成注册，请同意后重新注册！", Toast.LENGTH_SHORT).show();
            } else {
                register(uid, psw);
            }
        }
    }

    /**
     * Visible mode uses TYPE_TEXT_VARIATION_VISIBLE_PASSWORD so the text shows plainly; hidden
     * mode adds TYPE_TEXT_VARIATION_PASSWORD so input is masked. Both password fields switch
     * together, and the icon shows the checked drawable while visible.
     */
    private void setEditType(boolean isShowPsw) {
        if (isShowPsw) {
            mTvShowPsw.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(YXUtil.getDrawable(this, "yx_customer_check_h")), null, null, null);
            mEtPsw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            mEtConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            mTvShowPsw.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(YXUtil.getDrawable(this, "yx_customer_check")), null, null, null);
            mEtPsw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            mEtConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
    }

    /**
     * Only swaps the checkbox image; the caller updates mIsAgree.
     */
    private void setAgree(boolean isargee) {
        if (isargee) {
            mImvAgree.setImageResource(YXUtil.getDrawable(this, "yx_customer_check_h"));
        } else {
            mImvAgree.setImageResource(YXUtil.getDrawable(this, "yx_customer_check"));
        }
    }

    /**
     * getService fills the YXString passed to it, and only on code 0 is its string read and sent
     * as msg.obj. Any nonzero code becomes MSG_RES_GET_SERVICE_ERROR, so the handler never sees
     * the specific code.
     */
    private void getSerice() {
        showProgressDialog("加载中，请稍等...");
        new Thread() {
            @Override
            public void run() {

                YXString result = new YXString();
                YXServiceMgmt mgmt = new YXServiceMgmt();
                int resCode = mgmt.getService(YXAccountRegisterActivity.this, result);
                if (resCode == 0) {
                    // obtainMessage takes a pooled Message already targeted at mHandler.
                    Message msg = mHandler.obtainMessage();
                    msg.what = MSG_RES_GET_SERVICE_SUCCESS;
                    msg.obj = result.string;
                    mHandler.sendMessage(msg);
                } else {
                    mHandler.sendEmptyMessage(MSG_RES_GET_SERVICE_ERROR);
                }
            }
        }.start();
    }

    /**
     * Sends the raw code from YXServiceMgmt.register to the handler; the dialog shown here is
     * closed there.
     */
    private void register(final String uid, final String psw) {
        showProgressDialog("注册中，请稍等...");
        new Thread() {
            @Override
            public void run() {

                YXServiceMgmt mgmt = new YXServiceMgmt();
                int resCode = mgmt.register(YXAccountRegisterActivity.this, uid, psw);
                mHandler.sendEmptyMessage(resCode);
            }
        }.start();
    }

    private void showProgressDialog(String text) {
        // Replaces any open dialog so only one is tracked; the terms and register requests share
        // it.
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
            // Cleared so that a second call, from the handler or onDestroy, does nothing.
            mProgressDialog = null;
        }
    }

    /**
     * Any edit to the account field, even one character, clears both password fields, so the user
     * must retype the password after changing the account.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        mEtPsw.setText("");
        mEtConfirm.setText("");
    }

    /**
     * Only the before-change callback is needed; the other two are left empty.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
