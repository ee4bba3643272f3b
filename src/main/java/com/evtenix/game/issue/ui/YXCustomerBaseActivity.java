/*
 * Inflates the customer-service layout into group, which includes the title bar, and binds its
 * TabHost to this ActivityGroup's LocalActivityManager. Subclasses then use getTabHost to add tabs
 * whose content is a child Activity.
 */
package com.evtenix.game.issue.ui;

import android.app.ActivityGroup;
import android.os.Bundle;
import android.view.View;
import android.widget.TabHost;

import com.evtenix.game.issue.util.YXUtil;

/**
 * 客服中心的选项卡容器：客服信息、客服留言作为子Activity放在TabHost中。
 * group 即内容视图，其中含标题栏；选项卡由子类添加。
 */
public class YXCustomerBaseActivity extends ActivityGroup {
	protected View group;
	private TabHost mTabHost;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		group = YXUtil.getLayout(this, "yx_customer_main_content");
		setContentView(group);

		mTabHost = group.findViewById(android.R.id.tabhost);
		mTabHost.setup(getLocalActivityManager());
	}

	public TabHost getTabHost() {
		return mTabHost;
	}
}
