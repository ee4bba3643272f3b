/*
 * Wraps each account, login, phone-binding, balance, payment and customer-service request of a
 * game backend as one blocking method that returns an int. Each method builds a GET URL from a
 * random sn, the app id, and device or session values taken from YXSystem, YXDefine and YXUtil. It
 * signs the URL with the app key, sends it through YXHttpClient.doGetMethod and parses the JSON
 * reply. The int is the reply's "result", or -99 when the reply is empty, lacks "result", lacks
 * required data, or cannot be parsed. On success some methods save openid, token, account or bind
 * state through YXSystem, which later calls such as getBalance and payBay read back; others fill
 * holder objects passed in by the caller.
 */
package com.evtenix.game.issue.app;

import android.content.Context;
import android.text.TextUtils;

import com.evtenix.game.issue.model.YXBindInfo;
import com.evtenix.game.issue.model.YXCustInfo;
import com.evtenix.game.issue.model.YXOrderInfo;
import com.evtenix.game.issue.model.YXPayRecord;
import com.evtenix.game.issue.model.YXString;
import com.evtenix.game.issue.model.YXSystem;
import com.evtenix.game.issue.net.YXHttpClient;
import com.evtenix.game.issue.net.YXNetManager;
import com.evtenix.game.issue.util.YXAlgUtil;
import com.evtenix.game.issue.util.YXDefine;
import com.evtenix.game.issue.util.YXPayInfoUtil;
import com.evtenix.game.issue.util.YXUtil;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 对服务应用进行管理类
 * */
public class YXServiceMgmt {
	// 注册
	public int register(Context context, String uid, String psw) {
		// sn ranges from 0 to 1000 inclusive, because Math.round of a value just below 1000 rounds
		// up to 1000; it makes the query differ between requests.
		int sn = (int) Math.round(Math.random() * 1000);
		int netmode = YXNetManager.getSelfNetworkType(context);
		// Device identifiers go through URLEncoder because they become query values; a null from
		// these helpers would make encode throw before any request is sent.
		String imei = URLEncoder.encode(YXUtil.getIMEI(context));
		String mac = URLEncoder.encode(YXUtil.getLocalMacAddress(context));
		String brand = URLEncoder.encode(YXDefine.BRAND);
		String model = URLEncoder.encode(YXDefine.MODEL);

		StringBuffer sb = new StringBuffer("http://api.game-sdk.example/");
		// The argument of the last append is evaluated only after every earlier append in the
		// chain has run. So getSign receives the whole URL up to and including "&sign=", and the
		// signature is the final parameter. Reordering parameters, or adding any after sign,
		// changes what the server checks.
		sb.append("gameissue/user/resgisterAcount.do?sn=").append(sn)
				.append("&appid=")
				.append(URLEncoder.encode(YXSystem.getAppId(context)))
				.append("&uid=").append(URLEncoder.encode(uid)).append("&pwd=")
				.append(URLEncoder.encode(YXAlgUtil.encryptDes(psw, "CHANGEME")))
				.append("&os=").append(YXDefine.OS).append("&v=")
				.append(YXDefine.V).append("&brand=")
				.append(brand).append("&model=").append(model).append("&imei=")
				.append(imei).append("&mac=").append(mac).append("&netmode=")
				.append(netmode).append("&product=")
				.append(URLEncoder.encode(YXDefine.sProduct))
				.append("&businesstype=").append(YXDefine.SERVICE_TYPE)
				.append("&sign=")
				.append(URLEncoder.encode(YXUtil.getSign(sb.toString(), YXSystem.getAppKey(context))));

		// -99 is the local failure code shared by every method here; any other value is whatever
		// the server put in "result".
		int ret = -99;
		String resp = YXHttpClient.doGetMethod(context, sb.toString());
		// An empty or null body, for example when there is no connection, is reported as -99
		// without parsing.
		if (TextUtils.isEmpty(resp)) {
			return ret;
		}
		try {
			JSONObject json = new JSONObject(resp);
			if (!json.has("result")) {
				return ret;
			} else {
				ret = json.getInt("result");
				// Local state changes only when the result is 0 and an openid is present. The
				// password sent is DES-encrypted, but saveAccount stores the psw argument as
				// given.
				if (ret == 0 && json.has("openid")) {
					String openid = json.getString("openid");
					YXSystem.setOpenId(context, openid);
					YXSystem.saveAccount(context, uid, psw); // 记录玩家名和密码
					YXSystem.setUidList(context, uid);
				}
			}
		} catch (Exception e) {
			// Any JSON error, such as a non-integer "result" or a bad openid, replaces a result
			// already read with -99.
			e.printStackTrace();
			ret = -99;
		}

		return ret;
	}

	// 修改密码
	public int modifyPsw(Context context, String uid, String oldPsw,
			String newPsw, String phone) {
		int sn = (int) Math.round(Math.random() * 1000);
		int netmode = YXNetManager.getSelfNetworkType(context);
		String imei = URLEncoder.encode(YXUtil.getIMEI(context));
		String mac = URLEncoder.encode(YXUtil.getLocalMacAddress(context));
		String brand = URLEncoder.encode(YXDefine.BRAND);
		String model = URLEncoder.encode(YXDefine.MODEL);

		StringBuffer sb = new StringBuffer("http://api.game-sdk.example/");
		// The old and new passwords are DES-encrypted with the same key that register uses. phone
		// must be non-null, because URLEncoder.encode throws on null, outside the try block.
		sb.append("gameissue/user/modifyPwd.do?sn=").append(sn)
				.append("&appid=")
				.append(URLEncoder.encode(YXSystem.getAppId(context)))
				.append("&uid=").append(URLEncoder.encode(uid)).append("&oldPwd=")
				.append(URLEncoder.encode(YXAlgUtil.encryptDes(oldPsw, "CHANGEME")))
				.append("&pwd=")
				.append(URLEncoder.encode(YXAlgUtil.encryptDes(newPsw, "CHANGEME")))
				.append("&phone=").append(URLEncoder.encode(phone))
				.append("&os=").append(YXDefine.OS).append("&v=").append(YXDefine.V)
				.append("&brand=").append(brand).append("&model=")
				.append(model).append("&imei=").append(imei).append("&mac=")
				.append(mac).append("&netmode=").append(netmode)
				.append("&product=")
				.append(URLEncoder.encode(YXDefine.sProduct))
				.append("&businesstype=").append(YXDefine.SERVICE_TYPE)
				.append("&sign=")
				.append(URLEncoder.encode(YXUtil.getSign(sb.toString(), YXSystem.getAppKey(context))));

		int ret = -99;
		String resp = YXHttpClient.doGetMethod(context, sb.toString());
		if (TextUtils.isEmpty(resp)) {
			return ret;
		}
		try {
			JSONObject json = new JSONObject(resp);
			if (!json.has("result")) {
				return ret;
			} else {
				// Only the result code comes back; the account saved by register or accLogin is
				// not updated with the new password here.
				ret = json.getInt("result");
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -99;
		}

		return ret;
	}

	/** 帐号登陆 */
	public int accLogin(Context context, String uid, String pwd) {
		int sn = (int) Math.round(Math.random() * 1000);
		// Login sends the URL-encoded MD5 hash of pwd, whereas register sends a DES-encrypted
		// password.
		String passwd = URLEncoder.encode(YXAlgUtil.md5(pwd));
		int netmode = YXNetManager.getSelfNetworkType(context);
		String imei = URLEncoder.encode(YXUtil.getIMEI(context));
		String mac = URLEncoder.encode(YXUtil.getLocalMacAddress(context));
		String brand = URLEncoder.encode(YXDefine.BRAND);
		String model = URLEncoder.encode(YXDefine.MODEL);

		StringBuffer sb = new StringBuffer("http://api.game-sdk.example/");
		sb.append("gameopt/login/accPaswAuth.do?sn=").append(sn)
				.append("&appid=")
				.append(URLEncoder.encode(YXSystem.getAppId(context)))
				.append("&uid=").append(URLEncoder.encode(uid)).append("&pwd=")
				.append(passwd).append("&os=").append(YXDefine.OS)
				.append("&v=").append(YXDefine.V).append("&brand=")
				.append(brand).append("&model=").append(model).append("&imei=")
				.append(imei).append("&mac=").append(mac).append("&netmode=")
				.append(netmode).append("&product=")
				.append(URLEncoder.encode(YXDefine.sProduct))
				.append("&businesstype=").append(YXDefine.SERVICE_TYPE)
				.append("&sign=")
				.append(URLEncoder.encode(YXUtil.getSign(sb.toString(), YXSystem.getAppKey(context))));

		int ret = -99;
		String resp = YXHttpClient.doGetMethod(context, sb.toString());
		if (TextUtils.isEmpty(resp)) {
			return ret;
		}

		try {
			JSONObject json = new JSONObject(resp);
			if (!json.has("result")) {
				return ret;
			}

			ret = json.getInt("result");
			// Both stored fields and the openid are written only for result 0; any other result
			// returns before YXSystem is touched.
			if (ret == 0) {
				if (json.has("openid")) {
					String openid = json.getString("openid");
					YXSystem.setOpenId(context, openid);
				}
				// Token and expiry start from the stored values, so a reply without "token" or
				// "expiredtime" saves the previous values again.
				String token = YXSystem.getToken(context);
				long tokenValid = YXSystem.getTokenValid(context);
				if (json.has("token")) {
					token = json.getString("token");
				}

				// The expiry is given in hours. For example, expiredtime 2 gives now + 2 ×
				// 3,600,000 = now + 7,200,000 ms. The 60L literal keeps the product in long
				// arithmetic.
				if (json.has("expiredtime")) {
					// expiredtime 以小时为单位
					tokenValid = System.currentTimeMillis()
							+ 60L * 60 * 1000	* json.getInt("expiredtime");
				}
				// 设置token
				YXSystem.setToken(context, token, tokenValid);
				// 记录帐号和密码
				YXSystem.saveAccount(context, uid, pwd);
				// 记录玩家名
				YXSystem.setUidList(context, uid);
			} else {
				return ret;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -99;
		}

		return ret;
	}

	/** Token登陆 */
	public int tokenLogin(Context context, String token) {
		int sn = (int) Math.round(Math.random() * 1000);
		int netmode = YXNetManager.getSelfNetworkType(context);
		String imei = URLEncoder.encode(YXUtil.getIMEI(context));
		String mac = URLEncoder.encode(YXUtil.getLocalMacAddress(context));
		String brand = URLEncoder.encode(YXDefine.BRAND);
		String model = URLEncoder.encode(YXDefine.MODEL);

		StringBuffer sb = new StringBuffer("http://api.game-sdk.example/");
		// The token comes from the argument, but the uid is the one stored by YXSystem, so a
		// stored uid must exist from an earlier login.
		sb.append("gameopt/login/tokenAuth.do?sn=").append(sn)
				.append("&appid=")
				.append(URLEncoder.encode(YXSystem.getAppId(context)))
				.append("&token=").append(URLEncoder.encode(token))
				.append("&uid=").append(URLEncoder.encode(YXSystem.getUid(context)))
				.append("&os=").append(YXDefine.OS).append("&v=")
				.append(YXDefine.V).append("&brand=")
				.append(brand).append("&model=").append(model)
				.append("&imei=").append(imei).append("&mac=").append(mac)
				.append("&netmode=").append(netmode).append("&product=")
				.append(URLEncoder.encode(YXDefine.sProduct))
				.append("&businesstype=").append(YXDefine.SERVICE_TYPE)
				.append("&sign=")
				.append(URLEncoder.encode(YXUtil.getSign(sb.toString(), YXSystem.getAppKey(context))));

		int ret = -99;
		String resp = YXHttpClient.doGetMethod(context, sb.toString());
		if (TextUtils.isEmpty(resp)) {
			return ret;
		}

		try {
			JSONObject json = new JSONObject(resp);
			if (!json.has("result")) {
				return ret;
			}

			ret = json.getInt("result");
			// Success refreshes only the openid; the stored token and its expiry are left as they
			// were.
			if (ret == 0) {
				if (json.has("openid")) {
					String openid = json.getString("openid");
					YXSystem.setOpenId(context, openid);
				}
			} else {
				return ret;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -99;
		}

		return ret;
	}

	// 忘记密码
	public int getPsw(Context context, String phone) {
		int sn = (int) Math.round(Math.random() * 1000);
		int netmode = YXNetManager.getSelfNetworkType(context);
		String imei = URLEncoder.encode(YXUtil.getIMEI(context));
		String mac = URLEncoder.encode(YXUtil.getLocalMacAddress(context));
		String brand = URLEncoder.encode(YXDefine.BRAND);
		String model = URLEncoder.encode(YXDefine.MODEL);

		StringBuffer sb = new StringBuffer("http://api.game-sdk.example/");
		// Only the phone number identifies the account; no uid or session values are sent.
		sb.append("gameissue/user/findPwdBySms.do?sn=").append(sn)
				.append("&phone=").append(URLEncoder.encode(phone))
				.append("&appid=")
				.append(URLEncoder.encode(YXSystem.getAppId(context)))
				.append("&os=").append(YXDefine.OS).append("&v=")
				.append(YXDefine.V).append("&brand=")
				.append(brand).append("&model=").append(model).append("&imei=")
				.append(imei).append("&mac=").append(mac).append("&netmode=")
				.append(netmode).append("&product=")
				.append(URLEncoder.encode(YXDefine.sProduct))
				.append("&businesstype=").append(YXDefine.SERVICE_TYPE)
				.append("&sign=")
				.append(URLEncoder.encode(YXUtil.getSign(sb.toString(), YXSystem.getAppKey(context))));

		int ret = -99;
		String resp = YXHttpClient.doGetMethod(context, sb.toString());
		if (TextUtils.isEmpty(resp)) {
			return ret;
		}
		try {
			JSONObject json = new JSONObject(resp);
			if (!json.has("result")) {
				return ret;
			} else {
				ret = json.getInt("result");
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -99;
		}

		return ret;
	}
	
	// 获取绑定验证码
	public int getBindCode(Context context, String uid, String mobile, final YXBindInfo info) {
		int sn = (int) Math.round(Math.random() * 1000);
		int netmode = YXNetManager.getSelfNetworkType(context);
		String imei = URLEncoder.encode(YXUtil.getIMEI(context));
		String mac = URLEncoder.encode(YXUtil.getLocalMacAddress(context));
		String brand = URLEncoder.encode(YXDefine.BRAND);
		String model = URLEncoder.encode(YXDefine.MODEL);

		StringBuffer sb = new StringBuffer("http://api.game-sdk.example/");
		// uid and mobile must be non-null for URLEncoder.encode. The reply's code and timeout are
		// handed back through info, not stored.
		sb.append("gameissue/user/getValidcode.do?sn=").append(sn)
				.append("&appid=")
				.append(URLEncoder.encode(YXSystem.getAppId(context)))
				.append("&uid=").append(URLEncoder.encode(uid))
				.append("&mobile=").append(URLEncoder.encode(mobile))
				.append("&os=").append(YXDefine.OS).append("&v=")
				.append(YXDefine.V).append("&brand=")
				.append(brand).append("&model=").append(model).append("&imei=")
				.append(imei).append("&mac=").append(mac).append("&netmode=")
				.append(netmode).append("&product=")
				.append(URLEncoder.encode(YXDefine.sProduct))
				.append("&businesstype=").append(YXDefine.SERVICE_TYPE)
				.append("&sign=")
				.append(URLEncoder.encode(YXUtil.getSign(sb.toString(), YXSystem.getAppKey(context))));

		int ret = -99;
		String resp = YXHttpClient.doGetMethod(context, sb.toString());
		if (TextUtils.isEmpty(resp)) {
			return ret;
		}

		try {
			JSONObject json = new JSONObject(resp);
			if (!json.has("result")) {
				return ret;
			}

			ret = json.getInt("result");
			if (ret == 0) {
				// Fields missing from the reply leave info.code and info.time at whatever the
				// caller set, so preset them if a default matters.
				if (json.has("code")) {
					info.code = json.getString("code");
				}
				if (json.has("timeout")) {
					info.time = json.getInt("timeout");
				}
			} else {
				return ret;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -99;
		}

		return ret;
	}

	// 绑定手机号码
	public int bindAccount(Context context, String uid, String mobile, String code) {
		int sn = (int) Math.round(Math.random() * 1000);
		int netmode = YXNetManager.getSelfNetworkType(context);
		String imei = URLEncoder.encode(YXUtil.getIMEI(context));
		String mac = URLEncoder.encode(YXUtil.getLocalMacAddress(context));
		String brand = URLEncoder.encode(YXDefine.BRAND);
		String model = URLEncoder.encode(YXDefine.MODEL);

		StringBuffer sb = new StringBuffer("http://api.game-sdk.example/");
		sb.append("gameissue/user/bindingAccount.do?sn=").append(sn)
				.append("&appid=")
				.append(URLEncoder.encode(YXSystem.getAppId(context)))
				.append("&uid=").append(URLEncoder.encode(uid)).append("&mobile=")
				.append(URLEncoder.encode(mobile)).append("&code=")
				.append(URLEncoder.encode(code))
				.append("&os=").append(YXDefine.OS).append("&v=")
				.append(YXDefine.V).append("&brand=")
				.append(brand).append("&model=").append(model).append("&imei=")
				.append(imei).append("&mac=").append(mac).append("&netmode=")
				.append(netmode).append("&product=")
				.append(URLEncoder.encode(YXDefine.sProduct))
				.append("&businesstype=").append(YXDefine.SERVICE_TYPE)
				.append("&sign=")
				.append(URLEncoder.encode(YXUtil.getSign(sb.toString(), YXSystem.getAppKey(context))));

		int ret = -99;
		String resp = YXHttpClient.doGetMethod(context, sb.toString());
		if (TextUtils.isEmpty(resp)) {
			return ret;
		}

		try {
			JSONObject json = new JSONObject(resp);
			if (!json.has("result")) {
				return ret;
			}

			ret = json.getInt("result");
			// Only result 0 marks the phone as bound.
			if (ret == 0) {
				// 设置绑定有效时间(7天)和绑定状态
				YXSystem.setBind(context, System.currentTimeMillis()
						+ 604800000L, true);
			} else {
				return ret;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -99;
		}

		return ret;
	}

	// 服务协议
	public int getService(Context context, YXString content) {
		int sn = (int) Math.round(Math.random() * 1000);
		int netmode = YXNetManager.getSelfNetworkType(context);
		String imei = URLEncoder.encode(YXUtil.getIMEI(context));
		String mac = URLEncoder.encode(YXUtil.getLocalMacAddress(context));
		String brand = URLEncoder.encode(YXDefine.BRAND);
		String model = URLEncoder.encode(YXDefine.MODEL);

		StringBuffer sb = new StringBuffer("http://api.game-sdk.example/");
		// The request carries only app and device values, so it can be made before any login.
		sb.append("gameissue/user/findUserProtocol.do?sn=").append(sn)
				.append("&appid=")
				.append(URLEncoder.encode(YXSystem.getAppId(context)))
				.append("&os=").append(YXDefine.OS).append("&v=")
				.append(YXDefine.V).append("&brand=")
				.append(brand).append("&model=").append(model).append("&imei=")
				.append(imei).append("&mac=").append(mac).append("&netmode=")
				.append(netmode).append("&product=")
				.append(URLEncoder.encode(YXDefine.sProduct))
				.append("&businesstype=").append(YXDefine.SERVICE_TYPE)
				.append("&sign=")
				.append(URLEncoder.encode(YXUtil.getSign(sb.toString(), YXSystem.getAppKey(context))));

		int ret = -99;
		String resp = YXHttpClient.doGetMethod(context, sb.toString());
		if (TextUtils.isEmpty(resp)) {
			return ret;
		}

		try {
			JSONObject json = new JSONObject(resp);
			if (!json.has("result")) {
				return ret;
			}

			ret = json.getInt("result");
			if (ret == 0) {
				// A successful reply without "content" is turned into -99, so a 0 result always
				// means content.string was set.
				if (!json.has("content")) {
					ret = -99;
					return ret;
				}
				content.string = json.getString("content");
			} else {
				return ret;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -99;
		}

		return ret;

	}

	// 获取游币
	public int getBalance(Context context, YXString balance) {
		int sn = (int) Math.round(Math.random() * 1000);

		StringBuffer sb = new StringBuffer("http://api.game-sdk.example/");
		// No device values are sent. The openid and token come from YXSystem, so this depends on a
		// login or register having saved them.
		sb.append("gameopt/gameuser/getBalance.do?sn=").append(sn)
				.append("&appid=")
				.append(URLEncoder.encode(YXSystem.getAppId(context)))
				.append("&openid=")
				.append(URLEncoder.encode(YXSystem.getOpenId(context)))
				.append("&token=")
				.append(URLEncoder.encode(YXSystem.getToken(context)))
				.append("&os=").append(YXDefine.OS).append("&v=")
				.append(YXDefine.V).append("&product=")
				.append(URLEncoder.encode(YXDefine.sProduct))
				.append("&businesstype=").append(YXDefine.SERVICE_TYPE)
				.append("&sign=")
				.append(URLEncoder.encode(YXUtil.getSign(sb.toString(), YXSystem.getAppKey(context))));

		int ret = -99;
		String resp = YXHttpClient.doGetMethod(context, sb.toString());
		if (TextUtils.isEmpty(resp)) {
			return ret;
		}

		try {
			JSONObject json = new JSONObject(resp);
			if (!json.has("result")) {
				return ret;
			}

			ret = json.getInt("result");
			if (ret == 0) {
				// The balance is kept as the server's text, not parsed as a number. If it is
				// absent, balance.string is left unchanged even though 0 is returned.
				if (json.has("balance")) {
					balance.string = json.getString("balance");
				}
			} else {
				return ret;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -99;
		}

		return ret;
	}

	// 请求支付
	public int payBay(Context context, int payType, long selectMoney,
			String cardId, String cardPwd, String orderId, String orderTime,
			long money, String gameCbUrl, final YXOrderInfo order) {
		// Here sn is kept as text, with the same 0 to 1000 range as in the other methods.
		String sn = String.valueOf(Math.round(Math.random() * 1000));

		StringBuilder sb = new StringBuilder("http://api.game-sdk.example/");
		// ordertype is "1" when YXDefine.sIsPayGoods is set, otherwise "0". Empty or null card
		// number and password become empty values. orderId, orderTime and gameCbUrl must be
		// non-null because they are encoded directly.
		sb.append("gameopt/pay/payByBusiness.do?sn=").append(sn)
				.append("&appid=")
				.append(URLEncoder.encode(YXSystem.getAppId(context)))
				.append("&openid=")
				.append(URLEncoder.encode(YXSystem.getOpenId(context)))
				.append("&token=")
				.append(URLEncoder.encode(YXSystem.getToken(context)))
				.append("&os=").append(YXDefine.OS).append("&v=")
				.append(YXDefine.V).append("&paytype=")
				.append(payType)
				.append("&ordertype=")
				.append(YXDefine.sIsPayGoods ? "1" : "0")
				.append("&selectmoney=").append(selectMoney)
				.append("&cardno=")
				.append(TextUtils.isEmpty(cardId) ? "" : URLEncoder.encode(cardId))
				.append("&cardpwd=")
				.append(TextUtils.isEmpty(cardPwd) ? "" : URLEncoder.encode(cardPwd))
				.append("&orderid=").append(URLEncoder.encode(orderId))
				.append("&propcode=").append(URLEncoder.encode(YXDefine.sPropCode))
				.append("&ordertime=").append(URLEncoder.encode(orderTime))
				.append("&money=").append(money).append("&notifyurl=")
				.append(URLEncoder.encode(gameCbUrl))
				.append("&ext1=")
				.append(URLEncoder.encode(YXDefine.sExt1))
				.append("&ext2=")
				.append(URLEncoder.encode(YXDefine.sExt2))
				.append("&ext3=")
				.append(URLEncoder.encode(YXDefine.sExt3))
				.append("&product=")
				.append(URLEncoder.encode(YXDefine.sProduct))
				.append("&businesstype=")
				.append(YXDefine.SERVICE_TYPE);

		// Signing is a separate statement here, but the result is the same: the signature covers
		// the URL through "&sign=".
		sb.append("&sign=")
				.append(URLEncoder.encode(YXUtil.getSign(sb.toString(), YXSystem.getAppKey(context))));

		int ret = -99;
		String resp = YXHttpClient.doGetMethod(context, sb.toString());
		if (TextUtils.isEmpty(resp)) {
			return ret;
		}

		try {
			JSONObject json = new JSONObject(resp);
			if (!json.has("result")) {
				return ret;
			}

			ret = json.getInt("result");
			if (ret == 0) {
				// Each order field is copied only when the reply contains it; absent fields keep
				// their earlier values in order.
				if (json.has("orderid")) {
					order.orderId = json.getString("orderid");
				}

				if (json.has("merchantOrderTime")) {
					order.merchantOrderTime = json.getString("merchantOrderTime");
				}

				if (json.has("merchantOrderId")) {
					order.merchantOrderId = json.getString("merchantOrderId");
				}

				if (json.has("merchantId")) {
					order.merchantId = json.getString("merchantId");
				}

				if (json.has("sign")) {
					order.sign = json.getString("sign");
				}

				if (json.has("notifyurl")) {
					order.notifyUrl = json.getString("notifyurl");
				}

				if (json.has("tn")) {
					order.tn = json.getString("tn");
				}

				if (json.has("mo9payurl")) {
					order.mo9payurl = json.getString("mo9payurl");
				}
				if (json.has("return_url")) {
					order.return_url = json.getString("return_url");
				}
				if (json.has("orderInfo")) {
					order.orderinfo = json.getString("orderInfo");
				}

				// acct_id and token_id sit two levels down, in epayresult.resultData. If either
				// level is not a JSON object, getJSONObject throws and the result becomes -99.
				if (json.has("epayresult")) {
					JSONObject json2 = json.getJSONObject("epayresult");
					if (json2.has("resultData")) {
						JSONObject json3 = json2.getJSONObject("resultData");
						if (json3.has("acct_id")) {
							order.acctId = json3.getString("acct_id");
						}

						if (json3.has("token_id")) {
							order.tokenId = json3.getString("token_id");
						}
					}
				}
			} else {
				return ret;
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -99;
		}

		return ret;
	}

	public int getAllPayRecord(Context context, List<YXPayRecord> records) {
		// Asks for records whose payresult is "success", with an empty gamenotifyresult filter.
		return getPayRecord(context, "success", "", records);
	}

	// 获取缴费记录
	public int getPayRecord(Context context, String payresult,
			String gamenotifyresult, List<YXPayRecord> records) {
		String sn = String.valueOf(Math.round(Math.random() * 1000));

		StringBuilder sb = new StringBuilder("http://api.game-sdk.example/");
		// payresult is appended without URL encoding, while gamenotifyresult is encoded.
		sb.append("gameopt/query/findOrder.do?sn=")
				.append(sn)
				.append("&appid=")
				.append(URLEncoder.encode(YXSystem.getAppId(context)))
				.append("&token=")
				.append(URLEncoder.encode(YXSystem.getToken(context)))
				.append("&os=").append(YXDefine.OS).append("&openid=")
				.append(URLEncoder.encode(YXSystem.getOpenId(context)))
				.append("&v=").append(YXDefine.V)
				.append("&payresult=").append(payresult)
				.append("&gamenotifyresult=")
				.append(URLEncoder.encode(gamenotifyresult))
				.append("&product=")
				.append(URLEncoder.encode(YXDefine.sProduct))
				.append("&businesstype=").append(YXDefine.SERVICE_TYPE)
				.append("&sign=")
				.append(URLEncoder.encode(YXUtil.getSign(sb.toString(), YXSystem.getAppKey(context))));

		int ret = -99;
		String resp = YXHttpClient.doGetMethod(context, sb.toString());
		if (TextUtils.isEmpty(resp)) {
			return ret;
		}

		try {
			JSONObject json = new JSONObject(resp);
			if (!json.has("result")) {
				return ret;
			}

			ret = json.getInt("result");
			if (ret == 0) {
				if (json.has("data")) {
					// "data" is read as text and reparsed as a JSON array of order objects.
					JSONArray array = new JSONArray(json.getString("data"));
					int count = array.length();
					JSONObject obj = null;
					YXPayRecord info = null;
					// Records are appended to the caller's list without clearing it. If a later
					// element throws, the earlier ones stay in the list while -99 is returned.
					for (int i = 0; i < count; i++) {
						obj = array.getJSONObject(i);
						if (obj == null) {
							continue;
						}
						info = new YXPayRecord();
						// All seven fields are required. One missing or mistyped key throws and
						// turns the whole call into -99.
						info.paytype = obj.getInt("paytype");
						info.payresult = obj.getString("payresult");
						info.orderid = obj.getString("orderid");
						info.gameordermoney = obj.getDouble("gameordermoney");
						info.paymoney = obj.getDouble("paymoney");
						info.gameordertime = obj.getString("gameordertime");
						info.gamenotifyresult = obj.getString("gamenotifyresult");
						records.add(info);
					}
				} else {
					// A successful reply without "data" is reported as -99 rather than as an empty
					// list.
					return -99;
				}

			} else {
				return ret;
			}

		} catch (Exception e) {
			e.printStackTrace();
			ret = -99;
		}

		return ret;

	}

	// 获取支付信息
	public int getPayInfos(Context context) {
		String sn = String.valueOf(Math.round(Math.random() * 1000));

		StringBuilder sb = new StringBuilder("http://api.game-sdk.example/");
		sb.append("paycenter/paytype/findall.do?sn=").append(sn)
				.append("&appid=")
				.append(URLEncoder.encode(YXSystem.getAppId(context)))
				.append("&token=")
				.append(URLEncoder.encode(YXSystem.getToken(context)))
				.append("&os=").append(YXDefine.OS).append("&openid=")
				.append(URLEncoder.encode(YXSystem.getOpenId(context)))
				.append("&v=").append(YXDefine.V)
				.append("&product=")
				.append(URLEncoder.encode(YXDefine.sProduct))
				.append("&businesstype=").append(YXDefine.SERVICE_TYPE)
				.append("&sign=")
				.append(URLEncoder.encode(YXUtil.getSign(sb.toString(), YXSystem.getAppKey(context))));

		int ret = -99;
		String resp = YXHttpClient.doGetMethod(context, sb.toString());
		if (TextUtils.isEmpty(resp)) {
			return ret;
		}
		JSONObject json = null;

		try {
			json = new JSONObject(resp);
			if (!json.has("result")) {
				return ret;
			}
			ret = json.getInt("result");
			// A non-zero result skips the data handling and is returned at the end, as in
			// getActInfos.
			if (ret == 0) {
				if (json.has("data")) {
					// The pay-type list is stored through YXPayInfoUtil first, and then the
					// activity list is fetched. The int from getActInfos is not used, so this
					// method's result reflects only the pay-type request.
					YXPayInfoUtil.setPayList(json.getString("data"));
					getActInfos(context);
				} else {
					return -99;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -99;
		}
		return ret;
	}

	// 获取活动的支付方式
	public int getActInfos(Context context) {
		String sn = String.valueOf(Math.round(Math.random() * 1000));

		StringBuilder sb = new StringBuilder("http://api.game-sdk.example/");
		sb.append("paycenter/paytype/findallPayActivityInfo.do?sn=").append(sn)
				.append("&appid=")
				.append(URLEncoder.encode(YXSystem.getAppId(context)))
				.append("&token=")
				.append(URLEncoder.encode(YXSystem.getToken(context)))
				.append("&os=").append(YXDefine.OS).append("&openid=")
				.append(URLEncoder.encode(YXSystem.getOpenId(context)))
				.append("&v=").append(YXDefine.V)
				.append("&product=")
				.append(URLEncoder.encode(YXDefine.sProduct))
				.append("&businesstype=").append(YXDefine.SERVICE_TYPE)
				.append("&sign=")
				.append(URLEncoder.encode(YXUtil.getSign(sb.toString(), YXSystem.getAppKey(context))));

		int ret = -99;
		String resp = YXHttpClient.doGetMethod(context, sb.toString());
		if (TextUtils.isEmpty(resp)) {
			return ret;
		}
		JSONObject json = null;

		try {
			json = new JSONObject(resp);
			if (!json.has("result")) {
				return ret;
			}
			ret = json.getInt("result");
			if (ret == 0) {
				if (json.has("data")) {
					// The raw "data" text is passed to YXPayInfoUtil.setActList; parsing it is
					// left to that class.
					YXPayInfoUtil.setActList(json.getString("data"));
				} else {
					return -99;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -99;
		}
		return ret;
	}

	// 获取客服服务时间
	public int getCustomer(Context context, YXCustInfo cust) {
		String sn = String.valueOf(Math.round(Math.random() * 1000));

		StringBuilder sb = new StringBuilder("http://api.game-sdk.example/");
		sb.append("paycenter/onlinecusmsg/getcustomer.do?sn=").append(sn)
				.append("&appid=")
				.append(URLEncoder.encode(YXSystem.getAppId(context)))
				.append("&token=")
				.append(URLEncoder.encode(YXSystem.getToken(context)))
				.append("&os=").append(YXDefine.OS).append("&openid=")
				.append(URLEncoder.encode(YXSystem.getOpenId(context)))
				.append("&v=").append(YXDefine.V)
				.append("&product=")
				.append(URLEncoder.encode(YXDefine.sProduct))
				.append("&businesstype=").append(YXDefine.SERVICE_TYPE)
				.append("&sign=")
				.append(URLEncoder.encode(YXUtil.getSign(sb.toString(), YXSystem.getAppKey(context))));

		int ret = -99;
		String resp = YXHttpClient.doGetMethod(context, sb.toString());
		if (TextUtils.isEmpty(resp)) {
			return ret;
		}
		JSONObject json = null;
		try {
			json = new JSONObject(resp);
			if (!json.has("result")) {
				return ret;
			}

			ret = json.getInt("result");
			if (ret == 0) {
				if (json.has("data")) {
					// "data" must be a JSON object holding id, cusqq, cusphone, cusworkday and
					// cusworktime. Any of them missing makes the call return -99, possibly after
					// some cust fields were already set.
					JSONObject jsonData = json.getJSONObject("data");
					if (jsonData != null) {
						cust.id = jsonData.getInt("id");
						cust.qq = jsonData.getString("cusqq");
						cust.phone = jsonData.getString("cusphone");
						cust.workDay = jsonData.getString("cusworkday");
						cust.workTime = jsonData.getString("cusworktime");
					} else {
						return -99;
					}
				} else {
					return -99;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -99;
		}

		return ret;
	}

	// 发送客服问题
	public int sendCusMsg(Context context, String title, String content,
			String phone, int contactype) {
		// ret starts at -99 here, so a reply that parses but has no "result" also yields -99.
		int ret = -99;
		String sn = String.valueOf(Math.round(Math.random() * 1000));

		StringBuilder sb = new StringBuilder("http://api.game-sdk.example/");
		// The phone argument is sent as contactcontent and the content argument as message;
		// contactype is sent as a numeric code. title, content and phone must be non-null.
		sb.append("paycenter/onlinecusmsg/addcusmsg.do?sn=").append(sn)
				.append("&appid=")
				.append(URLEncoder.encode(YXSystem.getAppId(context)))
				.append("&token=")
				.append(URLEncoder.encode(YXSystem.getToken(context)))
				.append("&os=").append(YXDefine.OS).append("&openid=")
				.append(URLEncoder.encode(YXSystem.getOpenId(context)))
				.append("&v=").append(YXDefine.V)
				.append("&title=").append(URLEncoder.encode(title))
				.append("&contactypecode=").append(contactype)
				.append("&contactcontent=").append(URLEncoder.encode(phone))
				.append("&message=").append(URLEncoder.encode(content))
				.append("&product=")
				.append(URLEncoder.encode(YXDefine.sProduct))
				.append("&businesstype=").append(YXDefine.SERVICE_TYPE)
				.append("&sign=")
				.append(URLEncoder.encode(YXUtil.getSign(sb.toString(), YXSystem.getAppKey(context))));

		String resp = YXHttpClient.doGetMethod(context, sb.toString());
		if (TextUtils.isEmpty(resp)) {
			return ret;
		}
		JSONObject json = null;
		try {

			json = new JSONObject(resp);
			// Only the result code is read; the rest of the reply is not used.
			if (json.has("result")) {
				ret = json.getInt("result");
			}
		} catch (Exception e) {
			e.printStackTrace();
			ret = -99;
		}
		return ret;
	}

}
