/*
 * Drives the recharge centre end to end under Robolectric: each test signs a player in, has Lua
 * ask for goods through runlua.showPayGoods, opens the centre with RechargeCentre.open, then
 * clicks tabs, buttons, dialogs or the help pop-up and checks what reaches the game and the
 * server. The game's answer is read from the "Lua" log tag by lua(), which counts answers in the
 * answered field so a test that opens the centre more than once reads each answer in turn. The
 * payment clients SkyPayServer, PayTask and PayActivityEx keep static paid flags that tests flip
 * and tearDown resets. Activities a tab starts for a result are built from the started intent, and
 * their result goes back to that tab through handBack.
 */
package com.evtenix.game.issue.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ComponentCaller;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.evtenix.game.issue.util.YXDefine;
import com.evtenix.game.issue.util.YXPayInfoUtil;
import com.mellario.pay.sdk.SkyPayServer;
import com.unionpay.uppay.PayActivityEx;
import com.vellezo.run.R;
import com.vellezo.run.runlua;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import stubs.server.SdkServer;
import testsupport.Looper;
import testsupport.Sdk;

/** Goods bought from the game through runlua.showPayGoods and the recharge centre's tabs. */
@RunWith(RobolectricTestRunner.class)
public class RechargeCentreTest {
	private SdkServer server;
	private runlua game;
	/**
	 * Number of Lua answers already read in this test; lua() expects exactly one more log entry on
	 * each call and reads the entry at this index.
	 */
	private int answered;
	/**
	 * Controller of the most recently opened centre, kept so lua() can take it through pause, stop
	 * and destroy once it finishes.
	 */
	private ActivityController<YXRechargeMainActivity> centre;

	@Before
	public void setUp() {
		server = Sdk.fresh();
		game = RechargeCentre.signedInGame(server);
		// showPayGoods sets this flag, so it is cleared first; otherwise the check in
		// payGoodsFillsTheOrderAndOpensTheCentre could pass on a value left by an earlier test.
		YXDefine.sIsPayGoods = false;
		answered = 0;
	}

	/**
	 * The paid flags are static, so a test that sets one to true would make the next test's
	 * payment succeed unless it is reset here.
	 */
	@After
	public void tearDown() {
		SkyPayServer.setPaid(false);
		PayTask.reset();
		PayActivityEx.setPaid(false);
	}

	@Test
	public void payGoodsFillsTheOrderAndOpensTheCentre() {
		ShadowActivity shadow = Shadow.extract(game);
		// Each case pairs an amount in yuan with the prop code expected for it: 6 gives "cash_1",
		// 18 gives "cash_2" and 30 gives an empty code.
		String[][] cases = {{"6", "cash_1"}, {"18", "cash_2"}, {"30", ""}};
		for (String[] c : cases) {
			// The server extra is "srv" plus the amount, so each round's sExt1 differs and the
			// assertion shows the field is rewritten on every call.
			runlua.showPayGoods(RechargeCentre.LUA_FN, Integer.parseInt(c[0]), 60, "srv" + c[0]);
			assertEquals(c[1], YXDefine.sPropCode);
			assertEquals(Long.parseLong(c[0]), YXDefine.sMoney);
			assertEquals("srv" + c[0], YXDefine.sExt1);
			// getNextStartedActivity removes the intent it returns, so each round checks the start
			// caused by its own showPayGoods call.
			assertEquals(YXRechargeMainActivity.class.getName(),
					shadow.getNextStartedActivity().getComponent().getClassName());
		}
		assertTrue(YXDefine.sIsPayGoods);
		assertEquals("60个美食结晶", YXDefine.sGoodsName);
		assertEquals(game.getString(R.string.notify_url), YXDefine.sNotifyUrl);
		// The order id must be 32 lowercase hex characters and the time must follow the yyyy-MM-dd
		// HH:mm:ss layout.
		assertTrue(YXDefine.sOrderId.matches("[0-9a-f]{32}"));
		assertTrue(YXDefine.sOrderTime.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	@Test
	public void centreOpensOneTabPerMethodAndTabsPickUpThePayInfo() {
		YXRechargeMainActivity main = open(6);
		// With nothing excluded the centre builds six tabs, and the current activity right after
		// opening is the SMS tab.
		assertEquals(6, main.getTabHost().getTabWidget().getTabCount());
		Activity sms = main.getLocalActivityManager().getCurrentActivity();
		assertTrue(sms instanceof YXRechargeSmsActivity);
		assertEquals("使用手机话费支付，单笔不超过30元。", text(sms, R.id.yx_recharge_list_item_sms_desc));
		// At 6 yuan the promotion line stays hidden; compare
		// promotionLineFollowsTheAmountAndDialogsTellMore, where 50 yuan shows it.
		assertEquals(View.GONE, sms.findViewById(R.id.yx_recharge_head_tv_desc).getVisibility());
		assertEquals("无需注册，先玩后付。", text(RechargeCentre.tab(main, R.string.yx_recharge_mo9), R.id.yx_recharge_list_item_mo9_desc_tv));
		assertEquals("使用支付宝余额或银行卡支付。", text(RechargeCentre.tab(main, R.string.yx_recharge_zfb), R.id.yx_recharge_list_item_zfb_desc));
		assertEquals("支持各大银行的储蓄卡和信用卡。", text(RechargeCentre.tab(main, R.string.yx_recharge_yl), R.id.yx_recharge_list_item_union_desc));
	}

	@Test
	public void excludedMethodsGetNoTab() throws Exception {
		// The exclusion is written into the package meta-data before open, so the centre sees it
		// when it builds its tabs: dropping "sms" and "tcl" leaves 4 of the 6 tabs, and the first
		// tab becomes mo9.
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
				.applicationInfo.metaData.putString("yx_exclude_pay", "sms|tcl");
		YXRechargeMainActivity main = open(6);
		assertEquals(4, main.getTabHost().getTabWidget().getTabCount());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof YXRechargeMo9Activity);
		assertTrue(RechargeCentre.tab(main, R.string.yx_recharge_cft) instanceof YXRechargeCftActivity);
	}

	@Test
	public void loadFailureToastsAndAnswersTheGameNotPaid() {
		// Makes the pay-type query fail with code -1; the centre must toast the query message and
		// answer "0" without any tab being used.
		server.failNext("paycenter/paytype/findall.do", -1);
		YXRechargeMainActivity main = open(6);
		assertEquals(main.getString(R.string.yx_query_recharge_info_text), ShadowToast.getTextOfLatestToast());
		assertEquals("0", lua(main));
	}

	@Test
	public void backAndLeftArrowAskBeforeLeaving() {
		YXRechargeMainActivity main = open(6);
		// A full down and up pair is dispatched, as a real back press would produce, and a
		// confirmation dialog is expected afterwards.
		main.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Cancel closes the dialog but keeps the centre open; the ok button used after the left
		// arrow finishes it and answers "0".
		dialog.findViewById(R.id.recharge_pay_dialog_cancel_buttton).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());
		click(main, R.id.imv_left);
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.recharge_pay_dialog_ok_buttton).performClick();
		assertEquals("0", lua(main));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void helpOpensRecordsAndCustomerService() {
		YXRechargeMainActivity main = open(6);
		ShadowActivity shadow = Shadow.extract(main);
		ShadowApplication app = Shadow.extract(main.getApplication());
		int[] items = {R.id.yx_customer_help_record, R.id.yx_customer_help_service};
		Class<?>[] opened = {YXRechargeRecordActivity.class, YXCustomerActivity.class};
		// The pop-up is opened again in each round because picking an item closes it.
		for (int i = 0; i < items.length; i++) {
			click(main, R.id.imv_right);
			PopupWindow pop = app.getLatestPopupWindow();
			assertTrue(pop.isShowing());
			pop.getContentView().findViewById(items[i]).performClick();
			assertFalse(pop.isShowing());
			assertEquals(opened[i].getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void smsTabPaidAnswersTheGamePaid() {
		YXRechargeMainActivity main = open(6);
		// The flag is set before the click so the SMS client reports success; the server then
		// records amounts a hundred times the yuan figure, so 6 yuan becomes 600.
		SkyPayServer.setPaid(true);
		click(main.getLocalActivityManager().getCurrentActivity(), R.id.yx_recharge_list_item_sms_btn);
		assertEquals("1", lua(main));
		SdkServer.Order order = server.orders().get(0);
		assertEquals(2222, order.paytype);
		assertEquals(600, order.selectmoney);
		assertEquals(600, order.money);
		assertEquals(1, order.ordertype);
		assertEquals(YXDefine.sOrderId, order.gameOrderId);
		assertEquals(YXDefine.sNotifyUrl, order.notifyurl);
	}

	@Test
	public void smsTabUnpaidAnswersTheGameNotPaid() {
		YXRechargeMainActivity main = open(6);
		click(main.getLocalActivityManager().getCurrentActivity(), R.id.yx_recharge_list_item_sms_btn);
		assertEquals("0", lua(main));
	}

	@Test
	public void smsResultEndingInAnEmptyValueAnswersTheGameNotPaid() {
		YXRechargeMainActivity main = open(6);
		// Reaches the SMS tab's private handler by reflection and posts a result string whose
		// error_code has no value; the centre must still answer "0".
		Handler sdkHandler = ReflectionHelpers.getField(main.getLocalActivityManager().getCurrentActivity(), "mHandler");
		sdkHandler.obtainMessage(1000, "msg_code=100&pay_status=102&error_code=").sendToTarget();
		assertEquals("0", lua(main));
	}

	@Test
	public void mo9TabLoadsTheOrderPageAndItsReturnUrlEndsIt() throws Exception {
		YXRechargeMainActivity main = open(18);
		click(RechargeCentre.tab(main, R.string.yx_recharge_mo9), R.id.yx_recharge_list_item_mo9_btn);
		// Waits for the web page activity the mo9 tab starts for a result, then builds it from
		// that intent.
		ShadowActivity.IntentForResult started = startedForResult(main);
		SdkServer.Order order = server.orders().get(0);
		assertEquals(1111, order.paytype);
		YXRechargeMo9WebActivity web = Robolectric.buildActivity(YXRechargeMo9WebActivity.class, started.intent).setup().get();
		WebView view = web.findViewById(R.id.webview);
		ShadowWebView page = Shadow.extract(view);
		// The loaded URL carries the server's order id and the amount a hundred times the yuan
		// figure, so 18 yuan becomes 1800.
		assertEquals("http://api.game-sdk.example/mo9/pay.do?orderid=" + order.orderid + "&amount=1800", page.getLastLoadedUrl());
		// A page that is not the return page leaves the activity open; only the return URL
		// carrying the order id finishes it.
		page.getWebViewClient().onPageStarted(view, "http://api.game-sdk.example/mo9/step2.do", null);
		assertFalse(web.isFinishing());
		page.getWebViewClient().onPageStarted(view, "http://api.game-sdk.example/mo9/return.do?orderid=" + order.orderid, null);
		// The tag picks the mo9 child activity as the receiver of the result.
		handBack(main, "yx_tab_mo9", started.requestCode, web);
		assertEquals("1", lua(main));
	}

	@Test
	public void mo9PageBackEndsIt() throws Exception {
		YXRechargeMainActivity main = open(18);
		click(RechargeCentre.tab(main, R.string.yx_recharge_mo9), R.id.yx_recharge_list_item_mo9_btn);
		ShadowActivity.IntentForResult started = startedForResult(main);
		YXRechargeMo9WebActivity web = Robolectric.buildActivity(YXRechargeMo9WebActivity.class, started.intent).setup().get();
		// Only the key-up of back is sent; the page must finish and the centre still answers "1".
		web.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		handBack(main, "yx_tab_mo9", started.requestCode, web);
		assertEquals("1", lua(main));
	}

	@Test
	public void alipayTabAnswersWhatTheClientSays() {
		// The first round leaves PayTask unpaid and expects "0"; the second opens a fresh centre,
		// and answered lets lua() read that second entry.
		YXRechargeMainActivity main = open(18);
		click(RechargeCentre.tab(main, R.string.yx_recharge_zfb), R.id.yx_recharge_list_item_zfb_btn);
		assertEquals("0", lua(main));
		SdkServer.Order order = server.orders().get(0);
		assertEquals(222, order.paytype);
		// The order info passed to the Alipay client must start with the server order id and the
		// amount 1800.
		assertTrue(PayTask.getLastOrderInfo().startsWith("orderid=" + order.orderid + "&money=1800&"));
		main = open(18);
		PayTask.setPaid(true);
		click(RechargeCentre.tab(main, R.string.yx_recharge_zfb), R.id.yx_recharge_list_item_zfb_btn);
		assertEquals("1", lua(main));
	}

	@Test
	public void unionPayTabAnswersWhatThePayActivityGivesBack() throws Exception {
		// Runs unpaid then paid, each round with a fresh centre; orders build up on the server, so
		// the newest one is checked.
		for (boolean paid : new boolean[] {false, true}) {
			YXRechargeMainActivity main = open(18);
			click(RechargeCentre.tab(main, R.string.yx_recharge_yl), R.id.yx_recharge_list_item_union_btn);
			ShadowActivity.IntentForResult started = startedForResult(main);
			assertEquals(223, server.orders().get(server.orders().size() - 1).paytype);
			assertFalse(started.intent.getStringExtra("tn").isEmpty());
			PayActivityEx.setPaid(paid);
			Activity pay = Robolectric.buildActivity(PayActivityEx.class, started.intent).setup().get();
			// The union pay result goes back to the child registered under this tag.
			handBack(main, "ug_tab_yl", started.requestCode, pay);
			assertEquals(paid ? "1" : "0", lua(main));
		}
	}

	@Test
	public void promotionLineFollowsTheAmountAndDialogsTellMore() {
		// 50 yuan lies in the second promotion range, so the SMS tab shows the promotion line,
		// while its 30-yuan limit makes the pay click toast and create no order.
		YXRechargeMainActivity main = open(50);
		Activity sms = main.getLocalActivityManager().getCurrentActivity();
		assertEquals("充50元及以上送20%", text(sms, R.id.yx_recharge_head_tv_desc));
		click(sms, R.id.yx_recharge_list_item_sms_btn);
		assertEquals("短信支付单笔不能超过30元！", ShadowToast.getTextOfLatestToast());
		click(sms, R.id.yx_recharge_head_tv_desc);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("活动说明", ((TextView) dialog.findViewById(R.id.yx_recharge_resume_dialog_title)).getText().toString());
		assertEquals("活动期间单笔充值50元（含）至1000元，额外赠送20%游币。",
				((TextView) dialog.findViewById(R.id.yx_recharge_resume_dialog_content)).getText().toString());
		dialog.findViewById(R.id.yx_recharge_resume_dialog_content).getRootView().performClick();
		Activity union = RechargeCentre.tab(main, R.string.yx_recharge_yl);
		assertEquals(View.VISIBLE, union.findViewById(R.id.yx_recharge_head_tv_desc).getVisibility());
		assertEquals("充50元及以上送20%", text(union, R.id.yx_recharge_head_tv_desc));
		click(RechargeCentre.tab(main, R.string.yx_recharge_mo9), R.id.yx_recharge_list_item_mo9_resume_tv);
		dialog = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.yx_recharge_mo9_resume_text),
				((TextView) dialog.findViewById(R.id.yx_recharge_resume_dialog_title)).getText().toString());
		assertEquals("mo9先玩后付：先得到游币，在约定时间内还款即可。",
				((TextView) dialog.findViewById(R.id.yx_recharge_resume_dialog_content)).getText().toString());
		// Opening tabs and dialogs alone must not have created any order.
		assertTrue(server.orders().isEmpty());
		// Each pair is an amount and the expected promotion id, with 0 for none: 9 has none, 10 to
		// 49 give 1, 50 to 1000 give 2 and 1001 has none, so both edges of each range are checked.
		long[][] ranges = {{9, 0}, {10, 1}, {49, 1}, {50, 2}, {1000, 2}, {1001, 0}};
		for (long[] r : ranges) {
			assertEquals(r[1], YXPayInfoUtil.getPayActInfo(r[0]) == null ? 0 : YXPayInfoUtil.getPayActInfo(r[0]).id);
		}
	}

	/** Lua asks for goods worth money; the centre the SDK opens, once its pay info is loaded. */
	private YXRechargeMainActivity open(int money) {
		// The controller is kept in centre because lua() needs it to destroy the finished
		// activity.
		centre = RechargeCentre.open(game, money);
		return centre.get();
	}

	/** Clicks the view with that id in the activity. */
	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** What the game's Lua callback got, once the centre has answered. */
	private String lua(YXRechargeMainActivity main) {
		// Waits until the centre has finished; the answer to Lua only follows after that.
		Looper.waitFor(main::isFinishing);
		centre.pause().stop().destroy(); // as Android does once it finished
		Looper.waitFor(() -> ShadowLog.getLogsForTag("Lua").size() > answered); // Lua runs on the GL thread
		List<ShadowLog.LogItem> calls = ShadowLog.getLogsForTag("Lua");
		// Pre-increments answered so it counts this answer, then reads the entry at answered minus
		// one; for example "callLuaFunctionWithString id=7 value=1" yields "1".
		assertEquals(++answered, calls.size());
		return calls.get(answered - 1).msg.replace("callLuaFunctionWithString id=" + RechargeCentre.LUA_FN + " value=", "");
	}

	/** The activity a tab started for a result, once started. */
	private ShadowActivity.IntentForResult startedForResult(YXRechargeMainActivity main) {
		ShadowActivity shadow = Shadow.extract(main);
		// The tab may start the activity only after a background order request, so this waits with
		// peek, which leaves the entry queued, before taking it with get.
		Looper.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
		return shadow.getNextStartedActivityForResult();
	}

	/** Hands a finished activity's result back to the tab that started it, as Android does. */
	private void handBack(YXRechargeMainActivity main, String tag, int requestCode, Activity done) throws Exception {
		ShadowActivity shadow = Shadow.extract(done);
		assertTrue(done.isFinishing());
		// dispatchActivityResult is not public on ActivityGroup, so it is looked up by its exact
		// parameter list and made accessible; the tag argument picks the child activity that
		// receives the result code and intent the finished activity set.
		Method m = ActivityGroup.class.getDeclaredMethod("dispatchActivityResult", String.class, int.class,
				int.class, Intent.class, ComponentCaller.class, String.class);
		m.setAccessible(true);
		m.invoke(main, tag, requestCode, shadow.getResultCode(), shadow.getResultIntent(), null, "result");
	}
}
