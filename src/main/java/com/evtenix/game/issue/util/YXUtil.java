/*
 * Static helpers with no state beyond two constants. Resources are resolved by name at run time
 * through getIdentifier in the host package, and the screens use these lookups to inflate layouts
 * and find views. The other helpers read device identifiers, compute the md5 request signature,
 * build random strings, check mobile numbers and show the keyboard.
 */
package com.evtenix.game.issue.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Random;
import java.util.regex.Pattern;

/**
 * 通用工具类：按名称查找资源、设备信息、签名等
 */
public class YXUtil {
	/**
	 * Alphabet for genRandom: 26 lowercase letters followed by 10 digits, each picked with equal
	 * chance.
	 */
	private static final String RANDOM_CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
	/**
	 * Eleven digits with a leading 1 and a second digit from 3 to 9; e.g. 13800138000 passes,
	 * while 12800138000 and the ten-digit 1380013800 fail.
	 */
	private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");

	/**
	 * 按名称加载布局
	 */
	public static View getLayout(Context context, String name) {
		// Inflating with a null root drops the root view's layout params; the overload that takes
		// a parent keeps them.
		return LayoutInflater.from(context).inflate(getId(context, name, "layout"), null);
	}

	/**
	 * 按名称加载布局，使用 parent 的布局参数
	 */
	public static View getLayout(Context context, String name, ViewGroup parent, boolean attachToRoot) {
		return LayoutInflater.from(context).inflate(getId(context, name, "layout"), parent, attachToRoot);
	}

	/**
	 * 按名称在 view 中查找控件
	 */
	public static View getView(Context context, String name, View view) {
		return view.findViewById(getId(context, name, "id"));
	}

	public static int getString(Context context, String name) {
		return getId(context, name, "string");
	}

	public static int getDrawable(Context context, String name) {
		return getId(context, name, "drawable");
	}

	public static int getStyle(Context context, String name) {
		return getId(context, name, "style");
	}

	private static int getId(Context context, String name, String type) {
		// Looks names up in the application's own package, so each name must exist in the host
		// app's merged resources.
		int id = context.getResources().getIdentifier(name, type, context.getPackageName());
		// A missing name is only logged and 0 is returned, so a mistyped name surfaces where the
		// id is used rather than here.
		if (id == 0) {
			YXLog.e("resource not found: " + type + "/" + name);
		}
		return id;
	}

	/**
	 * 获取设备IMEI，取不到时返回空字符串
	 */
	public static String getIMEI(Context context) {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				// getDeviceId can throw SecurityException when the phone-state permission is
				// missing; the catch turns that into an empty string.
				imei = tm.getDeviceId();
			}
		} catch (Exception e) {
			YXLog.e("getIMEI: " + e);
		}
		return imei == null ? "" : imei;
	}

	/**
	 * 获取WIFI的MAC地址，取不到时返回空字符串
	 */
	public static String getLocalMacAddress(Context context) {
		String mac = null;
		try {
			WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			if (wm != null) {
				WifiInfo info = wm.getConnectionInfo();
				if (info != null) {
					mac = info.getMacAddress();
				}
			}
		} catch (Exception e) {
			YXLog.e("getLocalMacAddress: " + e);
		}
		return mac == null ? "" : mac;
	}

	/**
	 * 计算请求签名：md5(url中'?'之后的参数串（去掉末尾的"&sign="） + appKey)
	 */
	public static String getSign(String url, String appKey) {
		// E.g. "/p?a=1&b=2&sign=" is signed as md5("a=1&b=2" + appKey); a string without '?' is
		// signed whole, and only an empty trailing sign= is stripped.
		String query = url;
		int index = url.indexOf('?');
		if (index >= 0) {
			query = url.substring(index + 1);
		}
		if (query.endsWith("&sign=")) {
			query = query.substring(0, query.length() - "&sign=".length());
		}
		return YXAlgUtil.md5(query + appKey);
	}

	/**
	 * 生成 n 位随机字符串（a-z0-9）
	 */
	public static String genRandom(int n) {
		// A new Random is made on every call; n of 0 gives an empty string, and a negative n makes
		// the StringBuilder constructor throw.
		Random random = new Random();
		StringBuilder sb = new StringBuilder(n);
		for (int i = 0; i < n; i++) {
			sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
		}
		return sb.toString();
	}

	/**
	 * 校验11位手机号码
	 */
	public static boolean checkMobilephone(String phone) {
		// Null returns false instead of throwing.
		return phone != null && MOBILE_PATTERN.matcher(phone).matches();
	}

	/**
	 * 让输入框获得焦点并弹出软键盘
	 */
	public static void showSoftInput(EditText editText) {
		// Focus is requested first because the input method shows the keyboard only for the
		// focused view; SHOW_IMPLICIT lets the system decline.
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) editText.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}
}
