package com.evtenix.game.issue.model;

/**
 * 支付方式信息
 *
 */
public class YXPayInfo {
	public int id;	//id

	public int typecode;	//支付方式

	public String typename;	//支付方式名称

	public int moneylimit;	//支付的金额限制

	public String comment;	//描述

	public String extcomment;	//扩展描述

	public String tishidesc; //支付超额提示
}
