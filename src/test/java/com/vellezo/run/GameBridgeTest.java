/*
 * Robolectric tests of the runlua bridge calls. showCall must start the dialer, and Back on the
 * game view must raise an exit prompt. The prompt's OK clears the stored token and openid and ends
 * the process, while Cancel leaves the game running. JsonUtil's status helpers must hand Lua the
 * expected JSON. setUp gives each test a fresh activity. pressBack and click drive the prompt, and
 * lastLua reads the newest message logged under the tag "Lua".
 */
package com.vellezo.run;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import com.evtenix.game.issue.model.YXSystem;
import com.vellezo.run.util.JsonUtil;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/** The dialer, Back on the game view, JSON to Lua through the native bridge. */
@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {
	private runlua activity;

	@Before
	public void setUp() {
		// setup() runs the activity through resume, so the game view holds the focus and key
		// events reach it.
		activity = Robolectric.buildActivity(runlua.class).setup().get();
	}

	@Test
	public void showCallOpensDialer() {
		runlua.showCall("10086");
		// showCall is static, so its intent is read from the application's record of started
		// activities.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		assertEquals("tel:10086", intent.getDataString());
	}

	@Test
	public void backShowsExitPromptAndOkClearsLoginAndEndsProcess() {
		YXSystem.setToken(activity, "tok", 1L);
		YXSystem.setOpenId(activity, "oid");
		// click idles the main looper, so the OK handler's work is done before the stored values
		// are checked.
		click(pressBack(), DialogInterface.BUTTON_POSITIVE);
		assertEquals("", YXSystem.getToken(activity));
		assertEquals("", YXSystem.getOpenId(activity));
		// ShadowProcess records the kill instead of ending the test JVM.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void backThenCancelKeepsGame() {
		AlertDialog dialog = pressBack();
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void jsonReachesLua() throws Exception {
		assertEquals("{\"k\":\"v\"}", JsonUtil.sendMsg("k", "v"));
		JsonUtil.sendStatus(3, "1", "ok");
		// The two-string form builds status then msg. lastLua strips the call prefix, leaving
		// "id=3 value=…".
		assertEquals("id=3 value={\"status\":\"1\",\"msg\":\"ok\"}", lastLua());
		JsonUtil.sendStatus(4, "0", "no", new JSONObject().put("a", "b"));
		// The JSONObject argument is nested under "params" after status and msg.
		assertEquals("id=4 value={\"status\":\"0\",\"msg\":\"no\",\"params\":{\"a\":\"b\"}}", lastLua());
		JsonUtil.sendStatus(5, Collections.singletonMap("x", "y"));
		assertEquals("id=5 value={\"x\":\"y\"}", lastLua());
		// A null map and an empty map both give "{}".
		JsonUtil.sendStatus(6, null);
		assertEquals("id=6 value={}", lastLua());
		JsonUtil.sendStatus(7, Collections.<String, String>emptyMap());
		assertEquals("id=7 value={}", lastLua());
	}

	private AlertDialog pressBack() {
		// The game view consumes Back on key down, so the activity's own Back handling, which
		// would finish it, never runs.
		assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(activity.isFinishing());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("确认退出游戏吗?", shadowOf(dialog).getMessage());
		return dialog;
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Dismissal and button handlers are queued on the main looper; idling runs them before the
		// caller asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static String lastLua() {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Lua");
		// This throws if Lua was never called, since size() - 1 is -1. For example,
		// "callLuaFunctionWithString id=5 value={\"x\":\"y\"}" becomes "id=5 value={\"x\":\"y\"}".
		return logs.get(logs.size() - 1).msg.replace("callLuaFunctionWithString ", "");
	}
}
