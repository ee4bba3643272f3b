package com.evtenix.game.issue.api;

/**
 * 登录结果回调：result 为登录成功后的 openId，失败或取消时为空字符串
 */
public interface YXLoginCallback {
	void onCallback(String result);
}
