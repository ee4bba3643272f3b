package com.vellezo.run.util;

/**
 * Holds the app id and key that runlua passes to initSDK.
 */
public class YxConstant {
	
	public static final String appId = "YOUR_APP_ID";
	public static final String appKey = "YOUR_APP_KEY";
	
}
