package com.evtenix.game.issue.model;

/**
 * 账号信息
 *
 */
public class YXAccountInfo {
	public String account;		//用户账号
	
	public String password;	//用户密码
	
	public String accountType;	//账号类型
}
