/*
 * Tests the prepaid card and Tenpay tabs, the recharge records screen and the customer service
 * screens, each reached from a centre opened with RechargeCentre.open after a signed-in game. Here
 * open destroys any earlier centre before opening another, and lua() expects exactly one Lua log
 * entry, so tests that pay more than once clear ShadowLog between rounds. SdkServer and
 * TenpayServiceHelper keep static flags that tests set and tearDown resets. Orders and messages
 * kept by SdkServer are checked for the fields the client sent.
 */
package com.evtenix.game.issue.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtenix.game.issue.app.YXServiceMgmt;
import com.evtenix.game.issue.model.YXOrderInfo;
import com.evtenix.game.issue.util.YXDefine;
import com.tenpay.android.service.TenpayServiceHelper;
import com.vellezo.run.R;
import com.vellezo.run.runlua;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.SdkServer;
import testsupport.Looper;
import testsupport.Sdk;

/**
 * Prepaid card, Tenpay, records, customer service: the game opens the recharge centre
 * (runlua.showPayGoods), the player picks a tab or the help pop-up and uses the real views.
 */
@RunWith(RobolectricTestRunner.class)
public class RechargeTabsAndHelpTest {
	private SdkServer server;
	private runlua game;
	/**
	 * Latest centre opened by open; tab, help and payAndLua all act on it.
	 */
	private ActivityController<YXRechargeMainActivity> centre;

	@Before
	public void setUp() {
		server = Sdk.fresh();
		game = RechargeCentre.signedInGame(server);
	}

	@After
	public void tearDown() {
		SdkServer.setCardPaid(false);
		TenpayServiceHelper.setPaid(false);
		// The Tenpay service is put back to installed, since tenpayFailures turns it off.
		TenpayServiceHelper.setServiceInstalled(true);
	}

	/** The game buys goods of that many yuan: the centre opens and loads the pay methods. */
	private YXRechargeMainActivity open(int yuan) {
		// An earlier centre is destroyed first so only one is alive at a time.
		if (centre != null) {
			centre.destroy();
		}
		centre = RechargeCentre.open(game, yuan);
		return centre.get();
	}

	private static Intent started(Activity a) {
		// getNextStartedActivity removes the intent it returns, so each call yields a later start.
		return ((ShadowActivity) Shadow.extract(a)).getNextStartedActivity();
	}

	/** Clicks the tab whose indicator shows that title; returns the tab's activity. */
	private Activity tab(int title) {
		return RechargeCentre.tab(centre.get(), title);
	}

	/** Picks an item of the centre's help pop-up; returns what it starts. */
	private Intent help(int item) {
		// The right image opens the help pop-up; the chosen item makes the centre start an
		// activity, whose intent the test then builds itself.
		centre.get().findViewById(R.id.imv_right).performClick();
		ShadowApplication app = Shadow.extract(RuntimeEnvironment.getApplication());
		app.getLatestPopupWindow().getContentView().findViewById(item).performClick();
		return started(centre.get());
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** Clicks pay and waits for the result the game's Lua callback gets. */
	private String payAndLua(Activity tab, int button) {
		tab.findViewById(button).performClick();
		// Waits for the centre rather than the tab to finish, since the centre sends the answer to
		// Lua.
		Looper.waitFor(() -> centre.get().isFinishing());
		return lua();
	}

	/** The one Lua call the centre's answer makes, once the GL thread (where Lua runs) has made it. */
	private static String lua() {
		Looper.waitFor(() -> !ShadowLog.getLogsForTag("Lua").isEmpty());
		List<ShadowLog.LogItem> lua = ShadowLog.getLogsForTag("Lua");
		// Exactly one entry is expected, so a test that pays again must clear ShadowLog first.
		assertEquals(1, lua.size());
		return lua.get(0).msg;
	}

	private String toast() {
		// String.valueOf turns a missing toast into the text "null".
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void prepaidCardChargedByServerReachesGame() {
		open(6);
		Activity card = tab(R.string.yx_recharge_czk);
		assertTrue(card instanceof YXRechargeCardActivity);
		type(card, R.id.yx_recharge_list_item_card_id_edit, "1234567890");
		type(card, R.id.yx_recharge_list_item_card_psw_edit, "987654321");
		// Tapping this item clears both fields, so the card number and password are typed again
		// before paying.
		card.findViewById(R.id.yx_recharge_list_item_card_lt).performClick();
		assertEquals("", text(card, R.id.yx_recharge_list_item_card_id_edit));
		assertEquals("", text(card, R.id.yx_recharge_list_item_card_psw_edit));
		type(card, R.id.yx_recharge_list_item_card_id_edit, "1234567890");
		type(card, R.id.yx_recharge_list_item_card_psw_edit, "987654321");
		SdkServer.setCardPaid(true);
		// With the card flagged paid the game gets "1", and the server records paytype 10 and 600
		// for 6 yuan.
		assertEquals("callLuaFunctionWithString id=7 value=1", payAndLua(card, R.id.yx_recharge_list_item_card_btn));
		assertEquals(game.getString(R.string.yx_request_ok_text), toast());
		SdkServer.Order o = server.orders().get(0);
		assertEquals(10, o.paytype);
		assertEquals(600, o.selectmoney);
		assertEquals("1234567890", o.cardno);
	}

	@Test
	public void prepaidCardAmountChecks() {
		// A 0-yuan request with nothing typed must toast the empty-input message.
		open(0);
		tab(R.string.yx_recharge_czk).findViewById(R.id.yx_recharge_list_item_card_btn).performClick();
		assertEquals(game.getString(R.string.yx_recharge_input_none_text), toast());
		// 600 yuan goes over the 500-yuan card limit, which is toasted before any order is sent.
		open(600);
		Activity card = tab(R.string.yx_recharge_czk);
		type(card, R.id.yx_recharge_list_item_card_id_edit, "1234567890");
		type(card, R.id.yx_recharge_list_item_card_psw_edit, "987654321");
		card.findViewById(R.id.yx_recharge_list_item_card_btn).performClick();
		assertEquals("充值卡单笔不能超过500元！", toast());
		assertTrue(server.orders().isEmpty());
	}

	@Test
	public void prepaidCardTooShortThenUnpaid() {
		open(6);
		Activity card = tab(R.string.yx_recharge_czk);
		// A four-digit card number is refused with a toast and no order; five digits are accepted,
		// and with the card unpaid the game gets "0" and the order has paytype 8.
		type(card, R.id.yx_recharge_list_item_card_id_edit, "1234");
		type(card, R.id.yx_recharge_list_item_card_psw_edit, "987654321");
		card.findViewById(R.id.yx_recharge_list_item_card_btn).performClick();
		assertEquals(game.getString(R.string.yx_recharge_info_card_empty_text), toast());
		assertTrue(server.orders().isEmpty());
		type(card, R.id.yx_recharge_list_item_card_id_edit, "12345");
		assertEquals("callLuaFunctionWithString id=7 value=0", payAndLua(card, R.id.yx_recharge_list_item_card_btn));
		assertEquals(game.getString(R.string.yx_request_fail_text), toast());
		assertEquals(8, server.orders().get(0).paytype);
	}

	@Test
	public void tenpayPaidReachesGame() {
		open(18);
		Activity cft = tab(R.string.yx_recharge_cft);
		assertTrue(cft instanceof YXRechargeCftActivity);
		TenpayServiceHelper.setPaid(true);
		assertEquals("callLuaFunctionWithString id=7 value=1", payAndLua(cft, R.id.yx_recharge_list_item_cft_btn));
		assertEquals(224, server.orders().get(0).paytype);
		assertEquals(1800, server.orders().get(0).selectmoney);
	}

	@Test
	public void tenpayFailures() {
		String fail = "callLuaFunctionWithString id=7 value=0";
		TenpayServiceHelper.setPaid(true);
		// With the client set to paid, a 31-character token still leads to "0" and the fail toast.
		server.tenpayToken("0123456789abcdef0123456789abcde"); // 31 characters
		open(6);
		assertEquals(fail, payAndLua(tab(R.string.yx_recharge_cft), R.id.yx_recharge_list_item_cft_btn));
		assertEquals(game.getString(R.string.yx_request_fail_text), toast());

		// Second round: the client is unpaid, and the log is cleared so lua() again finds exactly
		// one entry.
		TenpayServiceHelper.setPaid(false);
		ShadowLog.clear();
		open(6);
		assertEquals(fail, payAndLua(tab(R.string.yx_recharge_cft), R.id.yx_recharge_list_item_cft_btn));

		// Third round: with the service not installed, an alert dialog appears, and cancelling it
		// finishes the centre with "0".
		TenpayServiceHelper.setServiceInstalled(false);
		ShadowLog.clear();
		open(6);
		tab(R.string.yx_recharge_cft).findViewById(R.id.yx_recharge_list_item_cft_btn).performClick();
		Looper.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		Looper.waitFor(() -> centre.get().isFinishing());
		assertEquals(fail, lua());
	}

	@Test
	public void tenpayPromotionLineFollowsTheTypedAmount() {
		open(50);
		// Clearing the flag after open makes the tab use a typed amount; typing nothing hides the
		// promotion line.
		YXDefine.sIsPayGoods = false; // a free recharge: the amount is typed
		Activity cft = tab(R.string.yx_recharge_cft);
		View line = cft.findViewById(R.id.yx_recharge_head_tv_desc);
		assertEquals(View.VISIBLE, line.getVisibility());
		type(cft, R.id.yx_recharge_head_edit, "");
		assertEquals(View.GONE, line.getVisibility());
		centre.get().sendBroadcast(new Intent(YXRechargeMainActivity.ACTION_GET_PAY_SUCCESS));
		// Idling the main looper delivers the broadcast; the line must stay hidden, and clicking
		// it must show no dialog.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.GONE, line.getVisibility());
		line.performClick();
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void recordsSortServerOrders() {
		YXServiceMgmt mgmt = new YXServiceMgmt();
		// Three orders of types 8, 12 and 10 of 1250 each, shown as 12.5 yuan, are made with the
		// card paid, then one of 100 unpaid; the second and third orders then get a notify result
		// of "fail" and empty.
		SdkServer.setCardPaid(true);
		for (int type : new int[] {8, 12, 10}) {
			mgmt.payBay(game, type, 1250, "12345", "12345", "g" + type, "", 1250, "", new YXOrderInfo());
		}
		SdkServer.setCardPaid(false);
		mgmt.payBay(game, 8, 100, "12345", "12345", "g9", "", 100, "", new YXOrderInfo());
		server.orders().get(1).gamenotifyresult = "fail";
		server.orders().get(2).gamenotifyresult = "";
		open(6);
		Activity rec = Robolectric.buildActivity(YXRechargeRecordActivity.class,
				help(R.id.yx_customer_help_record)).setup().get();
		ListView list = rec.findViewById(R.id.listview);
		Looper.waitFor(() -> rec.findViewById(R.id.yx_loading_lay).getVisibility() == View.GONE);
		// For each filter tab, in the order of lays: the row count and the first row's status and
		// payment text.
		String[][] want = {{"3", "充值失败 联通卡充值：12.5元"}, {"1", "充值成功 移动卡充值：12.5元"}, {"1", "充值失败 电信卡充值：12.5元"}};
		int[] lays = {R.id.lay_all, R.id.lay_ok, R.id.lay_fail};
		for (int i = 0; i < 3; i++) {
			rec.findViewById(lays[i]).performClick();
			ListAdapter a = list.getAdapter();
			View row = a.getView(0, null, list);
			assertEquals(want[i][0], String.valueOf(a.getCount()));
			assertEquals(want[i][1], text(row, R.id.tv_flag) + " " + text(row, R.id.tv_pay));
		}

		// Makes the records query fail with code -3; a newly built records screen must toast the
		// query message.
		server.failNext("gameopt/query/findOrder.do", -3);
		Robolectric.buildActivity(YXRechargeRecordActivity.class, help(R.id.yx_customer_help_record)).setup();
		Looper.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(game.getString(R.string.yx_query_recharge_record_text), toast());
	}

	@Test
	public void customerServiceInfoAndMessage() {
		open(6);
		YXCustomerActivity cust = Robolectric.buildActivity(YXCustomerActivity.class,
				help(R.id.yx_customer_help_service)).setup().get();
		Activity online = cust.getLocalActivityManager().getCurrentActivity();
		// The info lines are read only once the loading layout is hidden.
		Looper.waitFor(() -> online.findViewById(R.id.yx_loading_lay).getVisibility() == View.GONE);
		assertEquals("客服QQ：800012345 客服电话：4000012345 工作日：周一至周日 工作时间：09:00-21:00",
				text(online, R.id.tv_qq) + " " + text(online, R.id.tv_phone) + " " + text(online, R.id.tv_day) + " "
						+ text(online, R.id.tv_time));

		cust.getTabHost().getTabWidget().getChildTabViewAt(1).performClick();
		Activity msg = cust.getLocalActivityManager().getCurrentActivity();
		assertTrue(msg instanceof YXCustomerMsgActivity);
		msg.findViewById(R.id.lay_recharge_failure).performClick();
		int[] rows = {R.id.lay_qq, R.id.lay_mobile, R.id.lay_phone, R.id.lay_email};
		int[] names = {R.string.yx_customer_msg_qq_text, R.string.yx_customer_msg_mobile_text,
				R.string.yx_customer_msg_phone_text, R.string.yx_customer_msg_email_text};
		// Each round types "x", then picks a contact kind; the pick closes the dialog, shows the
		// kind's name and clears the field.
		for (int i = 0; i < 4; i++) {
			type(msg, R.id.et_contact, "x");
			msg.findViewById(R.id.lay_select).performClick();
			ShadowDialog.getLatestDialog().findViewById(rows[i]).performClick();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertEquals(game.getString(names[i]), text(msg, R.id.tv_contact));
			assertEquals("", text(msg, R.id.et_contact));
		}
		// Email was picked last, so the contact field takes email-address input.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
				((EditText) msg.findViewById(R.id.et_contact)).getInputType());
		// Submitting with an empty contact toasts and sends no message.
		msg.findViewById(R.id.btn_submit).performClick();
		assertEquals(game.getString(R.string.yx_customer_msg_input_contact_text), toast());
		assertTrue(server.messages().isEmpty());

		type(msg, R.id.et_contact, "me@example.com");
		type(msg, R.id.et_recharge_desc, "coins missing");
		msg.findViewById(R.id.btn_submit).performClick();
		Looper.waitFor(msg::isFinishing);
		// The message must carry the player's openid, the category text, the number 444, the
		// contact and the description.
		assertEquals(List.of(new SdkServer.CusMessage(server.account("player1").openid, "充值失败", 444,
				"me@example.com", "coins missing")), server.messages());
		assertEquals(game.getString(R.string.yx_customer_msg_info_submit_success_text), toast());
	}
}
