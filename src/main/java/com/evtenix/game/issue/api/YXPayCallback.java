package com.evtenix.game.issue.api;

/**
 * 支付结果回调：retCode 为 0 表示成功，其他值为失败（-99 为取消或请求失败）
 */
public interface YXPayCallback {
	void onCallback(int retCode);
}
