/*
 * Stand-in for the SMS pay SDK's application hook com.mellario.pay.app.PayApplication (not the real
 * SDK). com.vellezo.run.yx.TestApplication calls applicationOnCreat once per process; the stand-in
 * keeps the application context, which SkyPayServer.init needs.
 */
package com.mellario.pay.app;

import android.content.Context;
import android.util.Log;

public class PayApplication {
	private static Context sAppContext = null;

	/**
	 * Called from the application's onCreate (the SDK spells it so).
	 */
	public void applicationOnCreat(Context context) {
		sAppContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Log.d("PayApplication", "applicationOnCreat");
	}

	/**
	 * The context kept by applicationOnCreat, or null before it ran (used by SkyPayServer).
	 */
	public static Context getAppContext() {
		return sAppContext;
	}
}
