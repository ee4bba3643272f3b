/*
 * Holds the single object the game calls. initSDK stores the app id and key through YXSystem, and
 * userLogin and userChange pick an account screen and start it. startPayGoods copies the order
 * into YXDefine's static fields and then opens the recharge centre. The login and pay callbacks
 * are only stored here, and the screens fetch them later through getLoginCallback and
 * getPayCallback, so each new call replaces the previous callback.
 */
package com.evtenix.game.issue.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evtenix.game.issue.model.YXSystem;
import com.evtenix.game.issue.ui.YXAccountBind1Activity;
import com.evtenix.game.issue.ui.YXAccountLoginActivity;
import com.evtenix.game.issue.ui.YXRechargeMainActivity;
import com.evtenix.game.issue.util.YXDefine;
import com.evtenix.game.issue.util.YXLog;

/**
 * SDK 对外接口：初始化、登录、切换账号、商品支付。单例，回调由界面结束时取回。
 */
public class YXGameManager {
	/**
	 * Created lazily inside the synchronized getInstance, so concurrent first calls still share
	 * one instance.
	 */
	private static YXGameManager sInstance = null;

	/**
	 * Overwritten by every userLogin, including the one inside userChange, so only the latest
	 * callback can be fetched.
	 */
	private YXLoginCallback mLoginCallback;
	private YXPayCallback mPayCallback;

	private YXGameManager() {
	}

	public static synchronized YXGameManager getInstance() {
		if (sInstance == null) {
			sInstance = new YXGameManager();
		}
		return sInstance;
	}

	/**
	 * 初始化SDK，记录 appId 与 appKey
	 *
	 * @return appId 或 appKey 为空时返回 false
	 */
	public boolean initSDK(Context context, String appId, String appKey) {
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
			YXLog.e("initSDK: appId or appKey is empty");
			return false;
		}
		YXSystem.setAppInfo(context, appId, appKey);
		YXLog.i("initSDK: true, appId=" + appId);
		return true;
	}

	/**
	 * 用户登录。有已保存的账号且绑定提醒到期时先打开绑定手机提醒界面，
	 * 否则直接打开登录界面；登录界面关闭时调用 callback。
	 */
	public void userLogin(Context context, YXLoginCallback callback) {
		mLoginCallback = callback;

		String uid = YXSystem.getUid(context);
		String psw = YXSystem.getPassword(context);
		// An account counts as saved only when both uid and password are non-empty; a uid alone
		// still leads to an empty login form.
		boolean hasAccount = !TextUtils.isEmpty(uid) && !TextUtils.isEmpty(psw);
		// True only while the bind flag is set and its deadline lies in the future; e.g. a
		// deadline one millisecond in the past makes it false, so a saved account gets the bind
		// reminder screen.
		boolean remindLater = YXSystem.getBindFlag(context)
				&& YXSystem.getBindValid(context) > System.currentTimeMillis();

		Intent intent;
		if (hasAccount && !remindLater) {
			intent = new Intent(context, YXAccountBind1Activity.class);
			intent.putExtra(YXAccountBind1Activity.EXTRA_NAME_ACTION,
					YXAccountBind1Activity.EXTRA_NAME_ACTION_START);
		} else {
			intent = new Intent(context, YXAccountLoginActivity.class);
			// Pre-fills the login form with the saved account so the user does not retype it.
			if (hasAccount) {
				intent.putExtra(YXAccountLoginActivity.EXTRA_NAME_UID, uid);
				intent.putExtra(YXAccountLoginActivity.EXTRA_NAME_PSW, psw);
			}
		}
		// Starting an Activity from a non-Activity context such as the Application needs
		// FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * 清除登录信息（token 及其有效期、openId），保留已保存的账号和密码
	 */
	public void clearUser(Context context) {
		YXSystem.setToken(context, "", 0);
		YXSystem.setOpenId(context, "");
	}

	/**
	 * 切换账号：清除登录信息后重新登录
	 */
	public void userChange(Context context, YXLoginCallback callback) {
		clearUser(context);
		userLogin(context, callback);
	}

	/**
	 * 商品支付：记录订单信息后打开充值中心，结果通过 callback 返回。
	 *
	 * @param money 商品金额，单位：元（各支付方式提交时乘以100）
	 */
	public void startPayGoods(Context context, String roleName, long money,
			String goodsName, String orderId, String propCode, String notifyUrl,
			String orderTime, String ext1, String ext2, String ext3,
			YXPayCallback callback) {
		// The recharge screens read the order from these static fields rather than from the
		// Intent, so they must be set before startActivity, and a later startPayGoods overwrites
		// them.
		YXDefine.sRoleName = roleName;
		YXDefine.sMoney = money;
		YXDefine.sGoodsName = goodsName;
		YXDefine.sOrderId = orderId;
		YXDefine.sPropCode = propCode;
		YXDefine.sNotifyUrl = notifyUrl;
		YXDefine.sOrderTime = orderTime;
		YXDefine.sExt1 = ext1;
		YXDefine.sExt2 = ext2;
		YXDefine.sExt3 = ext3;
		// Marks a fixed-price purchase: the Alipay screen then disables the amount field and shows
		// sGoodsName instead.
		YXDefine.sIsPayGoods = true;

		mPayCallback = callback;

		Intent intent = new Intent(context, YXRechargeMainActivity.class);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public YXLoginCallback getLoginCallback() {
		return mLoginCallback;
	}

	public YXPayCallback getPayCallback() {
		return mPayCallback;
	}
}
