/*
 * Inflates the recharge-centre layout and binds its TabHost to this ActivityGroup's
 * LocalActivityManager. It exposes both the TabHost and the whole content view, so a subclass can
 * add one Intent tab per payment method and reach the title bar and loading bar around it.
 */
package com.evtenix.game.issue.ui;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.evtenix.game.issue.util.YXUtil;

/**
 * 充值中心的选项卡容器：各支付方式的界面作为子Activity放在TabHost中。
 * 此处设置内容视图（标题栏、加载条、TabHost），选项卡由子类添加。
 */
public class YXRechargeBaseActivity extends ActivityGroup {
	private View mContentView;
	private TabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContentView = YXUtil.getLayout(this, "yx_recharge_main_content");
		setContentView(mContentView);

		// Intent 选项卡需要本容器的 LocalActivityManager 来承载各支付界面
		mTabHost = mContentView.findViewById(android.R.id.tabhost);
		mTabHost.setup(getLocalActivityManager());
	}

	public TabHost getTabHost() {
		return mTabHost;
	}

	public View getContentView() {
		return mContentView;
	}
}
