/*
 * Holds SDK-wide constants (a request marker, an empty-response code, the service base URL, and OS
 * and device details) plus mutable static fields that describe the current purchase. The static
 * fields are shared process-wide, so a value stays until some code overwrites it.
 */
package com.evtenix.game.issue.util;

import android.os.Build;

public class YXDefine {
	public static final String HTTP_REQUESTING = "http_requesting";
	public static final int HTTP_RES_EMPTY = -99;
	public static final String HTTP_URL        = "http://sdk-api.example/";
	
	public static final int SERVICE_TYPE = 3;

	/**
	 * BRAND, MODEL and SDK_INT are read from android.os.Build once, when this class is
	 * initialized, and do not change afterwards.
	 */
	public static final String BRAND = android.os.Build.BRAND;
	public static final String MODEL = android.os.Build.MODEL;
	public static final String V = "1.0.2";
	public static final int SDK_INT = Build.VERSION.SDK_INT;
	public static final String OS = "android";

	// 电信
	public static final int TYPE_PAY_DX  = 12;
	// 联通
	public static final int TYPE_PAY_LT  = 10;
	// 移动
	public static final int TYPE_PAY_YD  = 8;
	
	public static final int TYPE_PAY_UB = 0;
	
	// 银联支付
	public static final int TYPE_PAY_YL = 223;
	
	// 支付宝支付
	public static final int TYPE_PAY_ZFB = 222;
	
	// mo9 支付
	public static final int TYPE_PAY_MO9 = 1111;
	
	// 短信支付
	public static final int TYPE_PAY_SMS = 2222;
	
	// 财付通网关支付
	public static final int TYPE_PAY_CFT = 224;
	
	public static final int TYPE_PAY_JWK = 225;
	
	// 游戏的产品ID
	public static String          sProduct = "ugame";
	/**
	 * Public non-final fields from here down are mutable, not constants, and start empty, zero,
	 * false or 1 until assigned.
	 */
	public static boolean         sIsPayGoods = false;
	

	public static String          sGoodsName = "";
	public static String          sRoleName = "";
	public static long     		  sMoney = 0;
	public static String 		  sUnit = "";
	public static double          sExchangeRate = 1;
	public static String          sOrderId = "";

	public static String          sPropCode    = "";
	public static String          sNotifyUrl   = "";
	public static String          sOrderTime   = "";
	
	public static String          sExt1        = "";
	public static String          sExt2        = "";
	public static String          sExt3        = "";
}
