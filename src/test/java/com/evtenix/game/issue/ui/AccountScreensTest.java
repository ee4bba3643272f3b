/*
 * Drives the account screens end to end under Robolectric. Each test starts from a fresh SdkServer
 * and an initialised SDK, calls userLogin as the game does, and follows every started Intent by
 * building that Activity with the same Intent. Helpers find views by resource name as the screens
 * do, type into fields, and click while waiting on the looper for a new toast, whose text they
 * return. Each built controller is kept in screens, newest first, and torn down in tearDown unless
 * closeLogin already destroyed it; results are only checked after the login screen is destroyed.
 */
package com.evtenix.game.issue.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtenix.game.issue.api.YXGameManager;
import com.evtenix.game.issue.model.YXSystem;
import com.evtenix.game.issue.util.YXUtil;
import com.vellezo.run.util.YxConstant;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.SdkServer;
import testsupport.Looper;
import testsupport.Sdk;

/** The account screens against the SDK server stand-in, from YXGameManager.userLogin on. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
	private SdkServer server;
	private Application app;
	/**
	 * Every openId the login callback reports, in order; assertions compare the whole list, so an
	 * extra or repeated callback fails the test.
	 */
	private final List<String> results = new ArrayList<>();
	/**
	 * Newest first, because open inserts at index 0, so screens.remove(0) takes the screen opened
	 * last.
	 */
	private final List<ActivityController<?>> screens = new ArrayList<>();

	@Before
	public void setUp() {
		server = Sdk.fresh();
		app = RuntimeEnvironment.getApplication();
		YXGameManager.getInstance().initSDK(app, YxConstant.appId, YxConstant.appKey);
	}

	@After
	public void tearDown() {
		for (ActivityController<?> c : screens) {
			c.pause().stop().destroy();
		}
	}

	/** userLogin as the game calls it; returns the screen it opened. */
	private Activity userLogin() {
		// Passing the Application rather than an Activity takes the FLAG_ACTIVITY_NEW_TASK branch,
		// and the Intent is then read from the Application's shadow.
		YXGameManager.getInstance().userLogin(app, results::add);
		return open(shadowOf(app).getNextStartedActivity());
	}

	private Activity open(Intent it) {
		assertNotNull("no screen started", it);
		try {
			ActivityController<? extends Activity> c = Robolectric.buildActivity(
					Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it).setup();
			screens.add(0, c);
			return c.get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private Activity next(Activity a) {
		return open(shadowOf(a).getNextStartedActivity());
	}

	private static View v(Activity a, String id) {
		// Searches the whole window's decor view with the same name lookup the screens use.
		return YXUtil.getView(a, id, a.getWindow().getDecorView());
	}

	private static void type(Activity a, String id, String text) {
		((EditText) v(a, id)).setText(text);
	}

	private static String text(Activity a, String id) {
		return ((TextView) v(a, id)).getText().toString();
	}

	/** Clicks the view and returns the toast it shows (after the server answered, if it asks it). */
	private static String click(Activity a, String id) {
		// The toast count is read before the click so waitFor can tell a new toast from an older
		// one; the same text shown twice in a row still counts.
		int n = ShadowToast.shownToastCount();
		v(a, id).performClick();
		Looper.waitFor(() -> ShadowToast.shownToastCount() > n);
		return ShadowToast.getTextOfLatestToast();
	}

	private void closeLogin(Activity login) {
		// Destroying the login screen is what lets its callback be checked; removing the
		// controller first keeps tearDown from destroying it a second time.
		ActivityController<?> c = screens.stream().filter(s -> s.get() == login).findFirst().get();
		screens.remove(c);
		c.pause().stop().destroy();
	}

	@Test
	public void loginSavesTokenAndAccount() {
		String openid = server.addAccount("player1", "secret1").openid;
		Activity login = userLogin();
		assertEquals("账号和密码不能为空", click(login, "lay_login_btn"));
		// Empty fields are refused locally, since no progress dialog ever appears.
		assertNull(ShadowDialog.getLatestDialog());
		type(login, "et_login_uid", "player1");
		type(login, "et_login_psw", "wrong1");
		assertEquals("账号密码错误!", click(login, "lay_login_btn"));
		type(login, "et_login_psw", "secret1");
		assertEquals("登录成功", click(login, "lay_login_btn"));
		assertTrue(login.isFinishing());
		closeLogin(login);
		assertEquals(Arrays.asList(openid), results);
		assertEquals(openid, YXSystem.getOpenId(app));
		assertEquals(32, YXSystem.getToken(app).length());
		assertTrue(YXSystem.getTokenValid(app) > System.currentTimeMillis());
		assertEquals("player1", YXSystem.getUid(app));
		assertEquals("secret1", YXSystem.getPassword(app));
		assertEquals(Arrays.asList("player1"), Arrays.asList(YXSystem.getUidList(app)));
	}

	@Test
	public void dropDownFillsSavedAccount() {
		YXSystem.setUidList(app, "alpha1");
		YXSystem.setUidList(app, "beta22");
		YXSystem.saveAccount(app, "beta22", "secret2");
		// A deadline a minute ahead with the flag set postpones the bind reminder, so userLogin
		// opens the login screen pre-filled with the saved account.
		YXSystem.setBind(app, System.currentTimeMillis() + 60000, true);
		Activity login = userLogin();
		assertEquals("beta22", text(login, "et_login_uid"));
		assertEquals("secret2", text(login, "et_login_psw"));
		v(login, "imv_login_uid").performClick();
		// The popup has no view id, so it is read by reflection from the login Activity's mPopUid
		// field.
		PopupWindow pop = ReflectionHelpers.getField(login, "mPopUid");
		assertTrue(pop.isShowing());
		ListView list = (ListView) pop.getContentView();
		assertEquals(2, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).performClick();
		assertFalse(pop.isShowing());
		assertEquals("alpha1", text(login, "et_login_uid"));
		// Picking a uid without a saved password clears the password field instead of keeping
		// beta22's password.
		assertEquals("", text(login, "et_login_psw"));
		list.getAdapter().getView(1, null, list).performClick();
		assertEquals("secret2", text(login, "et_login_psw"));
	}

	@Test
	public void dropDownKeepsWholeAccountNamesInSignInOrder() {
		// Each later name is a suffix of tom123, so any matching by substring would merge or drop
		// entries.
		for (String uid : new String[] {"tom123", "amy456", "om123", "m123"}) {
			server.addAccount(uid, "secret1");
		}
		// amy456 signs in twice, and the expected list shows it only once and last, so the list
		// follows the latest sign-in with no duplicates.
		for (String uid : new String[] {"tom123", "amy456", "om123", "m123", "amy456"}) {
			// Set before every round so that each userLogin opens the login screen rather than the
			// bind reminder.
			YXSystem.setBind(app, System.currentTimeMillis() + 60000, true);
			Activity login = userLogin();
			type(login, "et_login_uid", uid);
			type(login, "et_login_psw", "secret1");
			assertEquals("登录成功", click(login, "lay_login_btn"));
			closeLogin(login);
		}
		YXSystem.setBind(app, System.currentTimeMillis() + 60000, true);
		Activity login = userLogin();
		v(login, "imv_login_uid").performClick();
		ListView list = (ListView) ((PopupWindow) ReflectionHelpers.getField(login, "mPopUid")).getContentView();
		List<String> shown = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			shown.add(((TextView) YXUtil.getView(login, "tv_uid", list.getAdapter().getView(i, null, list))).getText().toString());
		}
		assertEquals(Arrays.asList("tom123", "om123", "m123", "amy456"), shown);
	}

	@Test
	public void registerChecksFormInOrder() {
		server.addAccount("taken1", "secret1");
		Activity login = userLogin();
		v(login, "lay_register_btn").performClick();
		Activity reg = next(login);
		// The register screen opens with a generated 14-character account name already filled in.
		assertEquals(14, text(reg, "et_account").length());
		// Each row holds account, password, confirmation and the expected toast. Each row passes
		// every check that the rows before it failed, which pins the order of validation.
		String[][] steps = {{"", "", "", "账号不能为空！"}, {"Ab1", "", "", "账号格式不对，请使用字母和数字！"},
				{"abcdefghijklmno", "", "", "账号太长，请使用14位以内字符！"}, {"taken1", "", "", "密码不能为空！"},
				{"taken1", "12345", "12345", "密码字符不正确，请控制在6-20字符之间！"},
				{"taken1", "123456", "123457", "密码两次输入不一致，请重新输入！"}};
		for (String[] s : steps) {
			type(reg, "et_account", s[0]);
			type(reg, "et_psw", s[1]);
			type(reg, "et_confirm", s[2]);
			assertEquals(s[3], click(reg, "btn_register"));
		}
		type(reg, "et_confirm", "123456");
		// Tapping show-password switches the confirmation field to visible-password text input.
		v(reg, "tv_show_psw").performClick();
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
				((EditText) v(reg, "et_confirm")).getInputType());
		// The agreement starts checked; this tap unchecks it, and the later tap checks it again.
		v(reg, "imv_agree").performClick();
		assertEquals("您尚未同意有信游戏用户协议，无法完成注册，请同意后重新注册！", click(reg, "btn_register"));
		// No dialog has appeared so far, so every check up to the agreement ran without a request.
		assertNull(ShadowDialog.getLatestDialog());
		v(reg, "imv_agree").performClick();
		// With the form otherwise valid, only the server's duplicate-name answer remains.
		assertEquals("用户名已存在！", click(reg, "btn_register"));
	}

	@Test
	public void registerShowsTermsThenOpensBind() {
		Activity login = userLogin();
		v(login, "lay_register_btn").performClick();
		Activity reg = next(login);
		v(reg, "tv_agree_service").performClick();
		// Waits until a loading dialog has appeared and been dismissed, which shows the terms
		// request was answered before the terms screen opens.
		Looper.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		Activity terms = next(reg);
		assertTrue(terms instanceof YXServiceTermActivity);
		assertTrue(text(terms, "tv_content").startsWith("用户协议\n\n一、"));
		String uid = text(reg, "et_account");
		type(reg, "et_psw", "secret9");
		type(reg, "et_confirm", "secret9");
		v(reg, "btn_register").performClick();
		// A successful registration finishes the register screen and opens the bind reminder with
		// action_register.
		Looper.waitFor(reg::isFinishing);
		Activity bind1 = next(reg);
		assertEquals("action_register", bind1.getIntent().getStringExtra("extra_name_action"));
		assertEquals("secret9", server.account(uid).password);
		assertEquals(uid, YXSystem.getUid(app));
		// The second bind button declines binding; bind1 finishes, and the waiting login screen
		// then finishes and reports the new account's openId.
		v(bind1, "btn_bind2").performClick();
		assertTrue(bind1.isFinishing());
		Looper.waitFor(login::isFinishing);
		closeLogin(login);
		assertEquals(Arrays.asList(server.account(uid).openid), results);
	}

	@Test
	public void registerClosedWhileLoadingTakesItsDialogAlong() {
		Activity login = userLogin();
		v(login, "lay_register_btn").performClick();
		Activity reg = next(login);
		v(reg, "tv_agree_service").performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// Destroys the register screen, the newest in screens, while its request is still pending;
		// its dialog must close with it.
		screens.remove(0).pause().stop().destroy();
		assertFalse(loading.isShowing());
		Looper.waitFor(() -> shadowOf(reg).peekNextStartedActivity() != null); // the late answer finds no dialog
	}

	private String savedAccount() {
		YXSystem.saveAccount(app, "player1", "secret1");
		return server.addAccount("player1", "secret1").openid;
	}

	/** The login screen Bind1 opens signs in with the saved account once Bind1 closes. */
	private void loginFollows(Activity bind1, String openid) {
		Activity login = next(bind1);
		assertEquals("player1", text(login, "et_login_uid"));
		// After 500 ms of main-looper time bind1 must have finished, and the login screen is then
		// awaited until it finishes after signing in.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(bind1.isFinishing());
		Looper.waitFor(login::isFinishing);
		closeLogin(login);
		assertEquals(Arrays.asList(openid), results);
	}

	@Test
	public void bindReminderSkipAndDontRemind() {
		String openid = savedAccount();
		Activity bind1 = userLogin();
		assertTrue(bind1 instanceof YXAccountBind1Activity);
		// The first tap on later sets the flag and pushes the deadline more than six days ahead;
		// the second tap clears the flag.
		v(bind1, "tv_after").performClick();
		assertTrue(YXSystem.getBindFlag(app));
		assertTrue(YXSystem.getBindValid(app) > System.currentTimeMillis() + 6L * 24 * 3600 * 1000);
		v(bind1, "tv_after").performClick();
		assertFalse(YXSystem.getBindFlag(app));
		v(bind1, "btn_bind2").performClick();
		loginFollows(bind1, openid);
	}

	@Test
	public void bindPhoneWithCode() {
		String openid = savedAccount();
		Activity bind1 = userLogin();
		v(bind1, "btn_bind1").performClick();
		// Kept so the result can later be delivered back to bind1 for this same request.
		Intent it = shadowOf(bind1).getNextStartedActivity();
		Activity bind2 = open(it);
		assertEquals("手机号不能为空！", click(bind2, "btn_verify"));
		// Another account already owns this number, so binding it must fail even with a valid
		// code.
		server.addAccount("player2", "secret2").phone = "13900139000";
		type(bind2, "et_phone", "13900139000");
		Button verify = (Button) v(bind2, "btn_verify");
		verify.performClick();
		// The verify button is disabled once the code request succeeds, and waiting on that
		// ensures lastCode is read only after the server issued a code.
		Looper.waitFor(() -> !verify.isEnabled());
		type(bind2, "et_verify", server.lastCode("13900139000"));
		assertEquals("该手机已经绑定其他账号！", click(bind2, "btn_bind"));
		type(bind2, "et_phone", "13800138000");
		verify.performClick();
		Looper.waitFor(() -> !verify.isEnabled());
		// The countdown starts at 60 and drops by one for each second of main-looper time.
		assertEquals("60秒", verify.getText().toString());
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("59秒", verify.getText().toString());
		String code = server.lastCode("13800138000");
		type(bind2, "et_verify", code + "1");
		assertEquals("验证码错误！", click(bind2, "btn_bind"));
		type(bind2, "et_verify", code);
		assertEquals("绑定成功！", click(bind2, "btn_bind"));
		// bind2 finishes with result 200, which is replayed to bind1 with receiveResult because
		// the two activities were built separately.
		assertEquals(200, shadowOf(bind2).getResultCode());
		assertEquals("13800138000", server.account("player1").phone);
		assertTrue(YXSystem.getBindFlag(app));
		shadowOf(bind1).receiveResult(it, 200, null);
		loginFollows(bind1, openid);
	}

	@Test
	public void modifyPassword() {
		server.addAccount("player1", "secret1").phone = "13800138000";
		Activity login = userLogin();
		v(login, "tv_modify_psw").performClick();
		Activity mod = next(login);
		type(mod, "et_account", "player1");
		type(mod, "et_old_psw", "wrong1");
		type(mod, "et_new_psw", "secret2");
		type(mod, "et_confirm_psw", "secret2");
		// The old password is checked before the phone, so a wrong password hides the phone error.
		assertEquals("账号或密码不正确，请重新输入！", click(mod, "btn_submit"));
		type(mod, "et_old_psw", "secret1");
		// An empty phone and a number other than the bound one get the same message.
		assertEquals("输入的手机号绑定错误！", click(mod, "btn_submit"));
		type(mod, "et_phone", "13900139000");
		assertEquals("输入的手机号绑定错误！", click(mod, "btn_submit"));
		type(mod, "et_phone", "13800138000");
		assertEquals("修改成功！", click(mod, "btn_submit"));
		assertTrue(mod.isFinishing());
		assertEquals("secret2", server.account("player1").password);
	}

	@Test
	public void findPasswordBySms() {
		server.addAccount("player1", "secret1").phone = "13800138000";
		Activity login = userLogin();
		v(login, "tv_find_psw").performClick();
		Activity find = next(login);
		assertEquals("手机号不能为空", click(find, "btn_submit"));
		// Ten digits and a second digit of 2 both fail the local format check before any request,
		// as the null dialog afterwards confirms.
		for (String bad : new String[] {"1380013800", "12800138000"}) {
			type(find, "et_phone", bad);
			assertEquals("手机号码不正确，请输入11位手机号码", click(find, "btn_submit"));
		}
		assertNull(ShadowDialog.getLatestDialog());
		type(find, "et_phone", "13900139000");
		assertEquals("手机未绑定用户!", click(find, "btn_submit"));
		type(find, "et_phone", "13800138000");
		assertEquals("密码已通过短信发送到您的手机，请注意查收", click(find, "btn_submit"));
		assertTrue(find.isFinishing());
		// The SMS sent to the bound number ends with the account's current password.
		assertTrue(server.lastSms("13800138000").endsWith("secret1"));
	}
}
