/*
 * Customer service screen with two tabs under a header whose back icon closes the screen: an
 * online tab hosting YXCustomerOnlineActivity and a message tab hosting YXCustomerMsgActivity.
 * onCreate builds the tabs, then the header, then selects the first tab. The tab tags double as
 * the keys setIndicator uses to pick each tab's title.
 */
package com.evtenix.game.issue.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import com.evtenix.game.issue.util.YXUtil;

public class YXCustomerActivity extends YXCustomerBaseActivity implements TabHost.OnTabChangeListener, View.OnClickListener {
    /**
     * Tab tags; also passed to setIndicator to choose the title text.
     */
    private static final String TAB_OLINE = "yx_tab_cust_oline";
    private static final String TAB_MSG = "yx_tab_cust_msg";
    private TabHost mTabHost;
    private ImageView mImvLeft;
    private TextView mTvCenter;
    private ImageView mImvRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        initTab();
        initHeader();
        // Index 0 is the online tab, since initTab adds it first.
        mTabHost.setCurrentTab(0);
    }

    private void initTab() {
        // getTabHost is inherited; each tab's content is an intent, so each tab runs its own
        // activity.
        mTabHost = getTabHost();
        Intent olIntent = new Intent(this, YXCustomerOnlineActivity.class);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_OLINE).setIndicator(setIndicator(TAB_OLINE)).setContent(olIntent));
        Intent msgIntent = new Intent(this, YXCustomerMsgActivity.class);
        mTabHost.addTab(mTabHost.newTabSpec(TAB_MSG).setIndicator(setIndicator(TAB_MSG)).setContent(msgIntent));
        mTabHost.setOnTabChangedListener(this);
    }

    private void initHeader() {
        // Header views are looked up in the inherited group view.
        mImvLeft = (ImageView) YXUtil.getView(this, "imv_left", group);
        mTvCenter = (TextView) YXUtil.getView(this, "tv_center", group);
        mImvRight = (ImageView) YXUtil.getView(this, "imv_right", group);
        mTvCenter.setText(getString(YXUtil.getString(this, "yx_customer_service_center_text")));
        mImvRight.setVisibility(View.GONE);
        mImvLeft.setOnClickListener(this);
        // The right icon is hidden and onClick ignores it, so only the left icon has an effect.
        mImvRight.setOnClickListener(this);
    }

    /**
     * Inflates a fresh indicator view on each call; a tag other than the two known ones keeps the
     * layout's default title.
     */
    private View setIndicator(String tab) {

        View view = YXUtil.getLayout(this, "yx_customer_main_indicator");
        TextView tvTitle = (TextView) YXUtil.getView(this, "yx_customer_indicator_tv_title", view);
        if (TAB_OLINE.equals(tab)) {
            tvTitle.setText(getString(YXUtil.getString(this, "yx_customer_online")));
        } else if (TAB_MSG.equals(tab)) {
            tvTitle.setText(getString(YXUtil.getString(this, "yx_customer_msg")));
        }
        return view;
    }

    /**
     * Tab switches need no extra work here.
     */
    @Override
    public void onTabChanged(String tabId) {

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mImvLeft.getId()) {
            finish();
        }
    }
}
