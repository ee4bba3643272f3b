/*
 * Login screen where the user enters an account and password, or picks a saved account from a
 * drop-down popup, then logs in on a worker thread. The worker thread's result code is handled by
 * mHandler. An account and password passed in the launching intent prefill the fields, and the
 * password is restored only while the account field equals that intent account. A broadcast sent
 * after registration fills in the stored credentials and logs in automatically. When the activity
 * is destroyed it reports to the game's login callback: the stored open id if the last login
 * returned 0, otherwise an empty string.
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
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.evtenix.game.issue.api.YXGameManager;
import com.evtenix.game.issue.app.YXServiceMgmt;
import com.evtenix.game.issue.model.YXAccountInfo;
import com.evtenix.game.issue.model.YXSystem;
import com.evtenix.game.issue.util.YXUtil;

import java.util.ArrayList;
import java.util.List;

public class YXAccountLoginActivity extends Activity implements OnTouchListener,OnClickListener, TextWatcher{
	private View mView;
	private EditText mEtUid, mEtPsw;
	private LinearLayout mLayLoginBtn, mLayRegisterBtn;
	private LinearLayout mLayLogin, mLayUid;
	private TextView mTvFindPsw, mTvModifyPsw;
	private ImageView mImvLogo, mImvUid;
	private ProgressDialog mProgressDialog;
	private ListView mListView;
	private PopupWindow mPopUid;
	
	private static final int MSG_RES_LOGIN_SUCCESS 	= 0;
	private static final int MSG_RES_SERVER_ERROR 	= -1;
	private static final int MSG_RES_ACC_PSW_ERROR 	= -2;
	private static final int MSG_RES_OAUTH_EXPIRE 	= -3;
	private static final int MSG_RES_GAME_UNKNOWN 	= -4;
	
	private String mUid, mPsw;
	/**
	 * -99 means no login has finished. onDestroy treats every value other than 0 as failure, so
	 * backing out without logging in reports an empty string.
	 */
	private int mRetCode = -99;
	
	public static final String EXTRA_NAME_UID = "extra_name_uid";
	public static final String EXTRA_NAME_PSW = "extra_name_psw";
	
	public static final String ACTION_REGISTER_OK = "com.evtenix.game.issue.ui.ACTION_REGISTER_OK";
	/**
	 * Reads the uid and password from YXSystem storage rather than from the intent, then logs in
	 * with them. It is registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(ACTION_REGISTER_OK.equals(action)){
				String uid = YXSystem.getUid(YXAccountLoginActivity.this);
				String psw = YXSystem.getPassword(YXAccountLoginActivity.this);
				mEtUid.setText(uid);
				mEtPsw.setText(psw);
				login(uid, psw);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mView = YXUtil.getLayout(this, "yx_login_activity_layout");
		setContentView(mView);
		// Must run before initView, which prefills the fields from mUid and mPsw.
		setData();
		initView();
		IntentFilter filter = new IntentFilter();
		filter.addAction(ACTION_REGISTER_OK);
		registerReceiver(mReceiver, filter);
	}
	
	private void setData(){
		Intent it = getIntent();
		// Both extras are required; otherwise mUid and mPsw stay null.
		if(it.hasExtra(EXTRA_NAME_UID) && it.hasExtra(EXTRA_NAME_PSW)){
			mUid = it.getStringExtra(EXTRA_NAME_UID);
			mPsw = it.getStringExtra(EXTRA_NAME_PSW);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		String str = s.toString();
		// Example: the screen is opened with uid "a" and password "p". Changing the account to
		// anything else clears the password, and returning to exactly "a" puts "p" back. If mUid
		// is null, equals is false and every edit clears the password.
		if(str.equals(mUid)){
			mEtPsw.setText(mPsw);
		}else{
			mEtPsw.setText("");
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// Any change to the account text closes the popup, which also covers picking an entry from
		// the list.
		dimissPop();
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}
	
	private void initView(){
		mLayLogin = (LinearLayout) YXUtil.getView(this, "lay_login_act", mView);
		mLayUid = (LinearLayout) YXUtil.getView(this, "lay_login_uid", mView);
		mImvLogo = (ImageView) YXUtil.getView(this, "imv_logo", mView);
		mEtUid = (EditText) YXUtil.getView(this, "et_login_uid", mView);
		mEtPsw = (EditText) YXUtil.getView(this, "et_login_psw", mView);
		mImvUid = (ImageView) YXUtil.getView(this, "imv_login_uid", mView);
		mLayRegisterBtn = (LinearLayout) YXUtil.getView(this, "lay_register_btn", mView);
		mLayLoginBtn = (LinearLayout) YXUtil.getView(this, "lay_login_btn", mView);
		mTvFindPsw = (TextView) YXUtil.getView(this, "tv_find_psw", mView);
		mTvModifyPsw = (TextView) YXUtil.getView(this, "tv_modify_psw", mView);
		// The list is inflated from its own layout and becomes the popup content; the popup is
		// created non-focusable.
		mListView = (ListView) YXUtil.getLayout(this, "yx_login_menu_layout");
		mPopUid = new PopupWindow(mListView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, false);
		
		mLayLogin.setOnTouchListener(this);
		mLayRegisterBtn.setOnClickListener(this);
		mLayLoginBtn.setOnClickListener(this);
		mTvFindPsw.setOnClickListener(this);
		mTvModifyPsw.setOnClickListener(this);
		mEtUid.addTextChangedListener(this);
		mEtUid.setOnClickListener(this);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Pushes the logo down by 10.4% of the display height; for example, 1920 px gives 199.68,
		// truncated to a 199 px top margin.
		lp.setMargins(0, (int)(getWindowManager().getDefaultDisplay().getHeight()*0.104), 0, 0);
		mImvLogo.setLayoutParams(lp);
		
		initUid(mUid, mPsw);
	}
	
	private List<YXAccountInfo> getAccountInfos(){
		List<YXAccountInfo> infos = new ArrayList<YXAccountInfo>();
		String[] uids = YXSystem.getUidList(this);
		// A null or empty saved list yields an empty list, never null.
		if(uids != null && uids.length != 0){
			for(int i = 0; i < uids.length; i++){
				YXAccountInfo info = new YXAccountInfo();
				info.account = uids[i];
				infos.add(info);
			}
		}
		return infos;
	}
	
	private void initUid(String uid, String psw){
		// Setting the account text fires afterTextChanged first, and the password is then set
		// explicitly afterwards.
		mEtUid.setText(uid);
		mEtPsw.setText(psw);
		List<YXAccountInfo> infos = getAccountInfos();
		// The arrow appears only when at least one account is saved. yx_bd_under1 is its closed
		// image and yx_bd_under2 its open image.
		if (infos != null && !infos.isEmpty()){
			mImvUid.setImageResource(YXUtil.getDrawable(this, "yx_bd_under1"));
			mImvUid.setVisibility(View.VISIBLE);
			mImvUid.setOnClickListener(this);
		} else {
			mImvUid.setVisibility(View.GONE);
		}
	}
	
	private void dimissPop(){
		if(mPopUid.isShowing()){
			mPopUid.dismiss();
			mImvUid.setImageResource(YXUtil.getDrawable(this, "yx_bd_under1"));
		}
	}
	
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if(vId == mEtUid.getId()){
			dimissPop();
		}else if(vId == mImvUid.getId()){
			if(mPopUid.isShowing()){
				mPopUid.dismiss();
				mImvUid.setImageResource(YXUtil.getDrawable(this, "yx_bd_under1"));
			}else{
				// The adapter is rebuilt on every open so the list shows the current saved
				// accounts. The popup width is matched to the account row it drops below.
				mListView.setAdapter(new AccountListAdapter(this, getAccountInfos()));
				mPopUid.setWidth(mLayUid.getWidth());
				mPopUid.showAsDropDown(mLayUid);
				mImvUid.setImageResource(YXUtil.getDrawable(this, "yx_bd_under2"));
			}
		}else if(vId == mLayLoginBtn.getId()){
			final String uidText = mEtUid.getText().toString();
			final String pswText = mEtPsw.getText().toString();
			// Both fields must be non-empty before a network call is made.
			if(TextUtils.isEmpty(uidText) || TextUtils.isEmpty(pswText)){
				Toast.makeText(this, getString(YXUtil.getString(this, "yx_login_acc_psw_not_empty_text")), Toast.LENGTH_SHORT).show();
			} else {
				login(uidText, pswText);
			}
		}else if(vId == mLayRegisterBtn.getId()){
			Intent intent = new Intent(this, YXAccountRegisterActivity.class);
			startActivity(intent);
		}else if(vId == mTvFindPsw.getId()){
			Intent intent = new Intent(this, YXFindPasswordActivity.class);
			startActivity(intent);
		}else if(vId == mTvModifyPsw.getId()){
			Intent intent = new Intent(this, YXAccountModifyActivity.class);
			startActivity(intent);
		}
	}
	
	private void login(final String user, final String pwd){
		showProgressDialog(getString(YXUtil.getString(this, "yx_login_loading_text")));
		new Thread() {
			public void run() {
				// isFinishing is checked once on the worker thread before the call. The result is
				// stored in mRetCode for onDestroy and also posted as the message what.
				if (!isFinishing()) {
					mHandler.sendEmptyMessage(mRetCode = new YXServiceMgmt().accLogin(YXAccountLoginActivity.this, user, pwd));
				}
			};
		}.start();
	}
	
	private class AccountListAdapter extends BaseAdapter {
		private Context mContext;
		private List<YXAccountInfo> mInfos;

		public AccountListAdapter(Context context, List<YXAccountInfo> infos) {
			mContext = context;
			mInfos = infos;
		}

		@Override
		public int getCount() {
			return mInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return mInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ViewHolder holder;
			// Item views are reused, and the holder keeps their child views so the lookup happens
			// only once per view.
			if (convertView == null) {
				convertView = YXUtil.getLayout(mContext, "yx_login_menu_item");
				holder = new ViewHolder();
				holder.tvUid = (TextView) YXUtil.getView(mContext, "tv_uid", convertView);
				holder.line = YXUtil.getView(mContext, "view_line", convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			// The click listener is set on every bind because a reused view may show a different
			// position.
			try{
				final YXAccountInfo info = mInfos.get(position);
				holder.tvUid.setText(info.account);
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Setting the account field fires the text watcher, so the password is
						// restored or cleared to match the chosen account.
						mEtUid.setText(info.account);
						dimissPop();
					}
				});
			}catch(Exception exp){
				exp.printStackTrace();
			}
			return convertView;
		}

	}
	
	class ViewHolder {
		TextView tvType, tvUid;
		ImageView imvType;
		View line;
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(v.getId() == mLayLogin.getId()){
			dimissPop();
		}
		// Returns false so the touch still reaches normal handling after the popup is closed.
		return false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// The first back press closes an open popup; only a back press with no popup showing
			// finishes the screen.
			if(mPopUid.isShowing()){
				mPopUid.dismiss();
				mImvUid.setImageResource(YXUtil.getDrawable(this, "yx_bd_under1"));
			}else{
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		dismissProgressDialog();
		// The callback runs each time this activity is destroyed, whichever way the screen was
		// left.
		if(mRetCode == 0) {
			YXGameManager.getInstance().getLoginCallback().onCallback(YXSystem.getOpenId(YXAccountLoginActivity.this));
		} else {
			YXGameManager.getInstance().getLoginCallback().onCallback("");
		}
		
		// Failures while unregistering are caught and only printed, so the rest of the teardown is
		// not interrupted.
		try {
			unregisterReceiver(mReceiver);
		} catch(Exception exp) {
			exp.printStackTrace();
		}
	}

	private void showProgressDialog(String msg) {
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
	
	/**
	 * Only result 0 finishes the screen, which leads to onDestroy and the open-id callback. Every
	 * other code shows a toast and leaves the screen open so the user can retry.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			dismissProgressDialog();
			switch (msg.what) {
			case MSG_RES_LOGIN_SUCCESS:
				Toast.makeText(YXAccountLoginActivity.this, getString(YXUtil.getString(YXAccountLoginActivity.this, "yx_login_info_success_text")), Toast.LENGTH_LONG).show();
				finish();
				break;
			case MSG_RES_SERVER_ERROR:
				Toast.makeText(YXAccountLoginActivity.this, "服务器逻辑处理异常错误!", Toast.LENGTH_LONG).show();
				break;
			case MSG_RES_ACC_PSW_ERROR:
				Toast.makeText(YXAccountLoginActivity.this, "账号密码错误!", Toast.LENGTH_LONG).show();
				break;
			case MSG_RES_OAUTH_EXPIRE:
				Toast.makeText(YXAccountLoginActivity.this, "token过期!", Toast.LENGTH_LONG).show();
				break;
			case MSG_RES_GAME_UNKNOWN:
				Toast.makeText(YXAccountLoginActivity.this, "游戏不存在!", Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(YXAccountLoginActivity.this, getString(YXUtil.getString(YXAccountLoginActivity.this, "yx_login_info_fail_text")), Toast.LENGTH_LONG).show();
				break;

			}
		}

	};
}
