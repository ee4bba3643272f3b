/*
 * Logs in through YXServiceMgmt.accLogin against a fresh SdkServer from Sdk.fresh. It then checks
 * tokenLogin with an unknown token and with the saved one, and reads the seeded balance of 600
 * back through getBalance into a YXString.
 */
package com.evtenix.game.issue.app;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.evtenix.game.issue.api.YXGameManager;
import com.evtenix.game.issue.model.YXString;
import com.evtenix.game.issue.model.YXSystem;
import com.vellezo.run.util.YxConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.SdkServer;
import testsupport.Sdk;

/** tokenLogin and getBalance, the public calls with no screen, after an account login. */
@RunWith(RobolectricTestRunner.class)
public class YXServiceMgmtTest {
	@Test
	public void tokenLoginAndBalance() {
		SdkServer server = Sdk.fresh();
		Context ctx = RuntimeEnvironment.getApplication();
		YXGameManager.getInstance().initSDK(ctx, YxConstant.appId, YxConstant.appKey);
		SdkServer.Account acc = server.addAccount("player1", "secret1");
		acc.balance = 600;
		YXServiceMgmt mgmt = new YXServiceMgmt();
		assertEquals(0, mgmt.accLogin(ctx, "player1", "secret1"));
		String token = YXSystem.getToken(ctx);

		// The openId is cleared first, so the later assertions show that a rejected token leaves
		// it empty and only the successful tokenLogin writes it back.
		YXSystem.setOpenId(ctx, "");
		// A well-formed 32-character token that the server never issued is rejected with -3.
		assertEquals(-3, mgmt.tokenLogin(ctx, "0123456789abcdef0123456789abcdef"));
		assertEquals("", YXSystem.getOpenId(ctx));
		assertEquals(0, mgmt.tokenLogin(ctx, token));
		assertEquals(acc.openid, YXSystem.getOpenId(ctx));

		YXString balance = new YXString();
		assertEquals(0, mgmt.getBalance(ctx, balance));
		assertEquals("600", balance.string);
	}
}
