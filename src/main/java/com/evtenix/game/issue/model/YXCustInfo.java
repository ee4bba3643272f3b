package com.evtenix.game.issue.model;

/**
 * 客服联系信息
 *
 */
public class YXCustInfo {
	public int id;	//管家id
	
	public String phone;	//管家手机
	
	public String qq;	//管家QQ号码
	
	public String workDay;	//工作星期
	
	public String workTime;	//工作时间段
}
