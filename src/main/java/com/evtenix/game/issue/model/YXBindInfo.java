/*
 * Plain holder for a phone verification code and an integer time.
 */
package com.evtenix.game.issue.model;

/**
 * 绑定手机
 *
 */
public class YXBindInfo {
	public int time;
	
	public String code;	//手机验证码
}
