/*
 * Tests runlua.showLogin and runlua.clearUserInfo end to end against the SDK server. showLogin or
 * clearUserInfo queues the SDK login screen, which is then built from its intent, filled in and
 * submitted. Its HTTP work runs on worker threads, which Looper.waitFor lets finish. The openid
 * must reach Lua only as a task on the GL thread, after the screen closes. Back on the screen must
 * toast a failure and call no Lua. clearUserInfo must wipe the stored token and openid before
 * signing in again.
 */
package com.vellezo.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import com.evtenix.game.issue.model.YXSystem;
import com.evtenix.game.issue.ui.YXAccountLoginActivity;
import com.evtenix.game.issue.util.YXUtil;

import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.server.SdkServer;
import testsupport.Looper;
import testsupport.Sdk;

/** runlua.showLogin and runlua.clearUserInfo: the Lua callback gets the openid of the account signed in. */
@RunWith(RobolectricTestRunner.class)
public class LoginBridgeTest {
	private SdkServer server;
	private runlua game;

	@Before
	public void setUp() {
		// This must run before runlua is built, because YXSystem's cached statics would otherwise
		// carry login state over from an earlier test.
		server = Sdk.fresh();
		game = Robolectric.buildActivity(runlua.class).setup().get();
	}

	private ActivityController<YXAccountLoginActivity> loginScreen() {
		// This runs what showLogin queued on the main looper, so the login intent has been
		// recorded.
		ShadowLooper.idleMainLooper();
		Intent it = shadowOf(game).getNextStartedActivity();
		assertEquals(YXAccountLoginActivity.class.getName(), it.getComponent().getClassName());
		// The recorded intent is reused so its extras reach the login screen.
		return Robolectric.buildActivity(YXAccountLoginActivity.class, it).setup();
	}

	private void signIn(ActivityController<YXAccountLoginActivity> c, String uid, String psw) {
		Activity a = c.get();
		((EditText) YXUtil.getView(a, "et_login_uid", a.getWindow().getDecorView())).setText(uid);
		((EditText) YXUtil.getView(a, "et_login_psw", a.getWindow().getDecorView())).setText(psw);
		YXUtil.getView(a, "lay_login_btn", a.getWindow().getDecorView()).performClick();
	}

	/** The first Lua call, once the GL thread (where Lua runs) has made it. */
	private static String lua() {
		// Lua runs on the GL thread, asynchronously to the test, so the log is polled until a call
		// appears.
		Looper.waitFor(() -> !ShadowLog.getLogsForTag("Lua").isEmpty());
		return ShadowLog.getLogsForTag("Lua").get(0).msg;
	}

	@Test
	public void showLoginGivesLuaTheOpenidOnTheGLThread() {
		String openid = server.addAccount("player1", "secret1").openid;
		// This latch holds the single GL thread busy, so any Lua call queued there waits behind
		// it. A call made directly from another thread would show in the log before the latch is
		// released.
		CountDownLatch luaBusy = new CountDownLatch(1);
		game.runOnGLThread(() -> {
			try {
				luaBusy.await();
			} catch (InterruptedException e) {
				// Restores the interrupt flag that await cleared.
				Thread.currentThread().interrupt();
			}
		});
		runlua.showLogin(7);
		ActivityController<YXAccountLoginActivity> c = loginScreen();
		signIn(c, "player1", "secret1");
		// The server round trip runs on worker threads. waitFor pumps the main looper until the
		// screen finishes.
		Looper.waitFor(() -> c.get().isFinishing());
		c.pause().stop().destroy();
		assertTrue("Lua was called off the GL thread", ShadowLog.getLogsForTag("Lua").isEmpty());
		// Freed, the GL thread runs the queued Lua call.
		luaBusy.countDown();
		assertEquals("callLuaFunctionWithString id=7 value=" + openid, lua());
	}

	@Test
	public void backOnLoginScreenToastsAndLeavesLuaWaiting() {
		runlua.showLogin(7);
		ActivityController<YXAccountLoginActivity> c = loginScreen();
		c.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		// No Lua call follows; the Lua callback is left waiting.
		assertEquals("登录失败！", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowLog.getLogsForTag("Lua").isEmpty());
	}

	@Test
	public void clearUserInfoSignsInAgain() {
		String openid = server.addAccount("player2", "secret2").openid;
		YXSystem.saveAccount(game, "player2", "secret2");
		// The token is still valid for a minute, so clearUserInfo must clear it, not just let it
		// expire.
		YXSystem.setToken(game, "0123456789abcdef0123456789abcdef", System.currentTimeMillis() + 60000);
		YXSystem.setOpenId(game, "old");
		YXSystem.setBind(game, System.currentTimeMillis() + 60000, true);
		runlua.clearUserInfo(9);
		assertEquals("", YXSystem.getToken(game));
		// The token validity is reset to 0 along with the token.
		assertEquals(0, YXSystem.getTokenValid(game));
		assertEquals("", YXSystem.getOpenId(game));
		ActivityController<YXAccountLoginActivity> c = loginScreen();
		// Nothing is typed here. The sign-in succeeds with the openid of the account saved above,
		// so that account reaches the login screen.
		YXUtil.getView(c.get(), "lay_login_btn", c.get().getWindow().getDecorView()).performClick();
		Looper.waitFor(() -> c.get().isFinishing());
		c.pause().stop().destroy();
		assertEquals("callLuaFunctionWithString id=9 value=" + openid, lua());
	}
}
