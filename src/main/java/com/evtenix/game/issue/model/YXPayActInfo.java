package com.evtenix.game.issue.model;

/**
 * 活动列表
 *
 */
public class YXPayActInfo {
    public int id; //活动id
    public String title;//活动标题
    public String content;//活动描述
    public long minValue; // 活动门槛
    public long maxValue; // 活动上限
}
