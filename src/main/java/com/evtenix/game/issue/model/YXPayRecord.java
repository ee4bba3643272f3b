package com.evtenix.game.issue.model;

/**
 * 记录信息
 *
 */
public class YXPayRecord {
	public double gameordermoney;	//支付金额

	public int paytype;	//支付方式

	public double paymoney;	//实际支付金额

	public String gameordertime;	//订单时间

	public String orderid;	//订单号

	public String payresult;	//支付结果

	public String gamenotifyresult;	//游戏方通知支付结果
}
