/*
 * Shows the phone-binding offer after login or registration and finishes at once when the intent
 * lacks the action extra. "Bind now" opens YXAccountBind2Activity with request code 10, and a
 * returned result of 200 continues as if the user had left this screen. The back key, the left
 * image and the "later" button all call finishAndSignIn. For the start action, that method
 * relaunches the login screen with the saved uid and password, then broadcasts ACTION_REGISTER_OK
 * and finishes 500 ms later through mHandler. For the register action, it broadcasts and finishes
 * immediately. The "don't remind" toggle saves the bind state with an expiry seven days ahead.
 */
package com.evtenix.game.issue.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenix.game.issue.model.YXSystem;
import com.evtenix.game.issue.util.YXUtil;

public class YXAccountBind1Activity extends Activity implements
        View.OnClickListener {
    public static final String EXTRA_NAME_ACTION = "extra_name_action";
    public static final String EXTRA_NAME_ACTION_START = "action_start";
    public static final String EXTRA_NAME_ACTION_REGISTER = "action_register";

    private View mView;
    private String mAction;

    private ImageView mImvLeft;
    private TextView mTvCenter;
    private ImageView mImvRight;
    private Button mBtnBindNow;
    private Button mBtnLater;
    private TextView mTvAfter;

    private boolean mIsNoRemind;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content view is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        final Intent it = this.getIntent();
        // Without the action extra, init never runs and the view fields stay null.
        if (!it.hasExtra(EXTRA_NAME_ACTION)) {
            this.finish();
        } else {
            mAction = it.getStringExtra(EXTRA_NAME_ACTION);

            // The layout and the views below are looked up by resource name through YXUtil, not
            // through generated ids.
            mView = YXUtil.getLayout(this, "yx_account_bind1");
            setContentView(mView);

            init();
        }
    }

    private void init() {
        mImvLeft = (ImageView) YXUtil.getView(this, "imv_left", mView);
        mTvCenter = (TextView) YXUtil.getView(this, "tv_center", mView);
        mImvRight = (ImageView) YXUtil.getView(this, "imv_right", mView);

        mImvLeft.setOnClickListener(this);
        mTvCenter.setText("绑定手机");
        mImvRight.setVisibility(View.GONE);

        mBtnBindNow = (Button) YXUtil.getView(this, "btn_bind1", mView);
        mBtnLater = (Button) YXUtil.getView(this, "btn_bind2", mView);
        mTvAfter = (TextView) YXUtil.getView(this, "tv_after", mView);

        mImvLeft.setOnClickListener(this);
        mBtnBindNow.setOnClickListener(this);
        mBtnLater.setOnClickListener(this);
        mTvAfter.setOnClickListener(this);

        {
            // The unchecked icon shown here matches the false starting value of mIsNoRemind.
            Drawable drawable = getResources().getDrawable(YXUtil.getDrawable(this, "yx_customer_check"));
            mTvAfter.setCompoundDrawablesWithIntrinsicBounds(drawable,
                    null, null, null);
        }

        // Starts unchecked on every launch, whatever bind flag is already saved.
        mIsNoRemind = false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the bind screen's request code 10 counts here, and only result 200 acts on it; any
        // other result leaves this screen open for another choice.
        if (requestCode == 10 && resultCode != 999) {
            if (resultCode == 200) {
                finishAndSignIn();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;

        // The back key is consumed, so the default finish never runs; finishAndSignIn decides
        // whether and how the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishAndSignIn();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    private void finishToLoginScreen() {
        if (EXTRA_NAME_ACTION_START.equals(mAction)) {
            Intent intent = new Intent(this, YXAccountLoginActivity.class);
            intent.putExtra(YXAccountLoginActivity.EXTRA_NAME_UID, YXSystem.getUid(this));
            intent.putExtra(YXAccountLoginActivity.EXTRA_NAME_PSW, YXSystem.getPassword(this));
            startActivity(intent);
        }
        this.finish();
    }

    private void finishAndSignIn() {
        // If mAction matches neither known action, nothing happens and the screen stays open.
        if (EXTRA_NAME_ACTION_START.equals(mAction)) {
            Intent intent = new Intent(this, YXAccountLoginActivity.class);
            intent.putExtra(YXAccountLoginActivity.EXTRA_NAME_UID, YXSystem.getUid(this));
            intent.putExtra(YXAccountLoginActivity.EXTRA_NAME_PSW, YXSystem.getPassword(this));
            startActivity(intent);

            // For the start action, the broadcast and finish are deferred to mHandler's case 2.
            mHandler.sendEmptyMessageDelayed(2, 500);
        } else if (EXTRA_NAME_ACTION_REGISTER.equals(mAction)) {
            // For the register action, the broadcast and finish happen immediately without
            // reopening the login screen.
            Intent intent = new Intent(YXAccountLoginActivity.ACTION_REGISTER_OK);
            sendBroadcast(intent);
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == mImvLeft.getId()) {
            finishAndSignIn();
        } else if (id == mBtnBindNow.getId()) {
            Intent intent = new Intent(this, YXAccountBind2Activity.class);
            startActivityForResult(intent, 10);
        } else if (id == mBtnLater.getId()) {
            finishAndSignIn();
        } else if (id == mTvAfter.getId()) {
            if (!mIsNoRemind) {
                Drawable drawable = getResources().getDrawable(YXUtil.getDrawable(this, "yx_customer_check_h"));
                mTvAfter.setCompoundDrawablesWithIntrinsicBounds(drawable,
                        null, null, null);
                mIsNoRemind = true;
                // 7 * 24 * 60 * 60 * 1000 is 604,800,000 ms, which still fits in an int, so the
                // expiry is seven days from now with the flag set to true.
                YXSystem.setBind(this, System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000, true);
            } else {
                Drawable drawable = getResources().getDrawable(YXUtil.getDrawable(this, "yx_customer_check"));
                mTvAfter.setCompoundDrawablesWithIntrinsicBounds(drawable,
                        null, null, null);
                mIsNoRemind = false;
                // Unchecking keeps the same seven-day expiry but stores the flag as false.
                YXSystem.setBind(this, System.currentTimeMillis() + 7 * 24 * 60 * 60 * 1000, false);
            }
        }
    }

    /**
     * Created while the activity initialises, so it posts to that thread's looper; message 2 sends
     * ACTION_REGISTER_OK and finishes this activity, and any other message is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 2:
                    Intent intent = new Intent(YXAccountLoginActivity.ACTION_REGISTER_OK);
                    sendBroadcast(intent);

                    YXAccountBind1Activity.this.finish();
                    break;
                default:
                    break;
            }
        }
    };
}
