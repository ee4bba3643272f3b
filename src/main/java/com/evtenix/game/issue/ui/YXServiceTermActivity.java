/*
 * Shows a user-agreement text passed in by the caller, under a title bar reading "用户协议", and
 * closes when the left icon is tapped.
 */
package com.evtenix.game.issue.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtenix.game.issue.util.YXUtil;

public class YXServiceTermActivity extends Activity implements View.OnClickListener {
	/**
	 * Intent extra key for the agreement text; if it is missing, the content view is set to null.
	 */
	public static final String EXTRA_NAME = "extra_name";

	private View mView;
	private ImageView mImvLeft;
	private TextView mTvCenter;
	private ImageView mImvRight;
	private TextView mTvContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, because Android only accepts window features before
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mView = YXUtil.getLayout(this, "yx_account_user_service");
		setContentView(mView);
		
		init();
	}
	
	private void init(){
		mImvLeft = (ImageView)YXUtil.getView(this, "imv_left", mView);
		mTvCenter = (TextView)YXUtil.getView(this, "tv_center", mView);
		mImvRight = (ImageView)YXUtil.getView(this, "imv_right", mView);
		mTvContent = (TextView)YXUtil.getView(this, "tv_content", mView);
		
		mImvLeft.setOnClickListener(this);
		mTvCenter.setText("用户协议");
		// Only the left icon is used here, as a back button.
		mImvRight.setVisibility(View.GONE);
		
		mTvContent.setText(getIntent().getStringExtra(EXTRA_NAME));
		
		mImvLeft.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int nId = v.getId();
		// Only the left icon reacts; it closes the screen.
		if(nId == mImvLeft.getId()) {
			this.finish();
		}
	}

}
