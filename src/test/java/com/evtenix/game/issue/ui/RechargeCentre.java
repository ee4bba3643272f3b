package com.evtenix.game.issue.ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TabWidget;
import android.widget.TextView;

import com.evtenix.game.issue.app.YXServiceMgmt;
import com.vellezo.run.R;
import com.vellezo.run.runlua;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;

import stubs.server.SdkServer;
import testsupport.Looper;

/** The recharge centre as the game opens it, for the recharge tests. */
final class RechargeCentre {
	/** The Lua function id the game hands to showPayGoods. */
	static final int LUA_FN = 7;

	private RechargeCentre() {
	}

	/** The game started as the engine starts it, with a player signed in on the server stand-in. */
	static runlua signedInGame(SdkServer server) {
		runlua game = Robolectric.buildActivity(runlua.class).setup().get();
		server.addAccount("player1", "secret1");
		assertEquals(0, new YXServiceMgmt().accLogin(game, "player1", "secret1"));
		return game;
	}

	/** Lua asks for goods worth that many yuan; the centre the SDK opens, once its pay info is loaded. */
	static ActivityController<YXRechargeMainActivity> open(runlua game, int yuan) {
		runlua.showPayGoods(LUA_FN, yuan, 60, "s1");
		ShadowActivity shadow = Shadow.extract(game);
		ActivityController<YXRechargeMainActivity> centre =
				Robolectric.buildActivity(YXRechargeMainActivity.class, shadow.getNextStartedActivity()).setup();
		View loading = centre.get().getContentView().findViewById(R.id.yx_loading_lay);
		Looper.waitFor(() -> loading.getVisibility() == View.GONE);
		return centre;
	}

	/** Clicks the tab whose indicator shows that title; returns the tab's activity. */
	static Activity tab(YXRechargeMainActivity main, int title) {
		TabWidget tabs = main.getTabHost().getTabWidget();
		for (int i = 0; i < tabs.getTabCount(); i++) {
			View indicator = tabs.getChildTabViewAt(i);
			TextView tv = indicator.findViewById(R.id.yx_recharge_indicator_tv_title);
			if (main.getString(title).equals(tv.getText().toString())) {
				indicator.performClick();
			}
		}
		return main.getLocalActivityManager().getCurrentActivity();
	}
}
