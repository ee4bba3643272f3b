package com.vellezo.run.yx;

import android.app.Application;

import com.mellario.pay.app.PayApplication;

/**
 * Application that hands process start-up to a PayApplication after the base onCreate.
 */
public class TestApplication extends Application{
	private PayApplication mPayApp = new PayApplication();
	
	@Override
	public void onCreate(){
		super.onCreate();
		mPayApp.applicationOnCreat(getApplicationContext());
	}
}
