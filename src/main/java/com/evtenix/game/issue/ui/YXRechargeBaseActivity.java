package com.evtenix.game.issue.ui;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.evtenix.game.issue.util.YXUtil;

/**
 * 充值中心的选项卡容器：各支付方式的界面作为子Activity放在TabHost中。
 * The content view (header, loading strip, TabHost) is set here; subclasses add the tabs.
 */
public class YXRechargeBaseActivity extends ActivityGroup {
	private View mContentView;
	private TabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContentView = YXUtil.getLayout(this, "yx_recharge_main_content");
		setContentView(mContentView);

		// Intent tabs need the group's activity manager to host the pay activities.
		mTabHost = (TabHost) mContentView.findViewById(android.R.id.tabhost);
		mTabHost.setup(getLocalActivityManager());
	}

	public TabHost getTabHost() {
		return mTabHost;
	}

	public View getContentView() {
		return mContentView;
	}
}
