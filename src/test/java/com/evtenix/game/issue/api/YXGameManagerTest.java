package com.evtenix.game.issue.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evtenix.game.issue.model.YXSystem;
import com.evtenix.game.issue.model.YXSystemInfo;
import com.evtenix.game.issue.ui.YXAccountBind1Activity;
import com.evtenix.game.issue.ui.YXAccountLoginActivity;
import com.vellezo.run.util.YxConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** S1, S2: initSDK and the screen userLogin opens. */
@RunWith(RobolectricTestRunner.class)
public class YXGameManagerTest {
	private final YXGameManager mgr = YXGameManager.getInstance();
	private Application app;

	@Before
	public void setUp() {
		ReflectionHelpers.setStaticField(YXSystem.class, "sInitFlag", false);
		ReflectionHelpers.setStaticField(YXSystem.class, "sSystem", new YXSystemInfo());
		app = RuntimeEnvironment.getApplication();
	}

	private Intent userLogin(YXLoginCallback cb) {
		mgr.userLogin(app, cb);
		assertSame(cb, mgr.getLoginCallback());
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void initSdkKeepsAppInfo() {
		assertFalse(mgr.initSDK(app, YxConstant.appId, ""));
		assertTrue(mgr.initSDK(app, YxConstant.appId, YxConstant.appKey));
		assertEquals(YxConstant.appId, YXSystem.getAppId(app));
		assertEquals(YxConstant.appKey, YXSystem.getAppKey(app));
	}

	@Test
	public void userLoginOpensScreenByBindReminder() {
		Intent it = userLogin(r -> {});
		assertEquals(YXAccountLoginActivity.class.getName(), it.getComponent().getClassName());
		assertNull(it.getExtras());

		YXSystem.saveAccount(app, "player1", "secret1");
		it = userLogin(r -> {});
		assertEquals(YXAccountBind1Activity.class.getName(), it.getComponent().getClassName());
		assertEquals("action_start", it.getStringExtra("extra_name_action"));

		YXSystem.setBind(app, System.currentTimeMillis() + 60000, true);
		it = userLogin(r -> {});
		assertEquals(YXAccountLoginActivity.class.getName(), it.getComponent().getClassName());
		assertEquals("player1", it.getStringExtra("extra_name_uid"));
		assertEquals("secret1", it.getStringExtra("extra_name_psw"));

		YXSystem.setBind(app, System.currentTimeMillis() - 1, true);
		assertEquals(YXAccountBind1Activity.class.getName(), userLogin(r -> {}).getComponent().getClassName());
	}
}
