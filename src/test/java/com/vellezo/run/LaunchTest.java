package com.vellezo.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.evtenix.game.issue.model.YXSystem;
import com.vellezo.run.util.YxConstant;
import com.vellezo.run.yx.TestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Launch: the application inits the SMS-pay SDK, runlua keeps the screen on, inits the SDK and shows the game view. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
	@Test
	public void launchShowsGameViewAndInitsSdk() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof TestApplication);
		runlua activity = Robolectric.buildActivity(runlua.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof LuaGLSurfaceView);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(YxConstant.appId, YXSystem.getAppId(activity));
		assertEquals(YxConstant.appKey, YXSystem.getAppKey(activity));
		// the saved account (password included) stays out of backups
		assertEquals(0, activity.getApplicationInfo().flags & ApplicationInfo.FLAG_ALLOW_BACKUP);
	}
}
