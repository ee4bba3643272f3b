/*
 * Before each test, setUp resets YXSystem's static sInitFlag and sSystem by reflection, so values
 * stored by another test in the same JVM do not leak in. The started Intent is read from the
 * Application's shadow because userLogin is called with the Application context.
 */
package com.evtenix.game.issue.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.evtenix.game.issue.model.YXSystem;
import com.evtenix.game.issue.model.YXSystemInfo;
import com.evtenix.game.issue.ui.YXAccountBind1Activity;
import com.vellezo.run.util.YxConstant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** initSDK and userLogin: the branches the launch and account-screen tests don't take. */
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

	@Test
	public void initSdkRefusesAnEmptyKey() {
		assertFalse(mgr.initSDK(app, YxConstant.appId, ""));
	}

	@Test
	public void userLoginRemindsToBindOnceTheReminderIsDue() {
		YXSystem.saveAccount(app, "player1", "secret1");
		// A deadline 1 ms in the past with the flag set makes remindLater false, so the saved
		// account leads to YXAccountBind1Activity rather than the login screen.
		YXSystem.setBind(app, System.currentTimeMillis() - 1, true);
		mgr.userLogin(app, r -> {});
		assertEquals(YXAccountBind1Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}
}
