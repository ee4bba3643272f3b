/*
 * Mutable holder that wraps one public string field in an object.
 */
package com.evtenix.game.issue.model;

public class YXString {
	/**
	 * 字符串信息
	 */
	public String string;
}
