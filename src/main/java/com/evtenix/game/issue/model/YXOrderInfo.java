/*
 * Plain order data holder whose string fields all start as empty strings rather than null,
 * covering merchant and trade order identifiers, the notify and return addresses, token and
 * account ids, and the values specific to individual payment channels.
 */
package com.evtenix.game.issue.model;

public class YXOrderInfo {
	/**
	 * 订单号签名
	 */
	public String sign = "";

	/**
	 * 商家号
	 */
	public String merchantId = "";

	/**
	 * 商家订单号
	 */
	public String merchantOrderId = "";

	/**
	 * 商家订单时间
	 */
	public String merchantOrderTime = "";

	/**
	 * 交易订单号
	 */
	public String orderId = "";

    public String notifyUrl="";
    
    public String tokenId="";
    
    public String acctId="";
    
    /**
     * 银联专用
     */
    public String epayResult="";

	/**
	 * 银联专用
	 */
	public String tn = "";
	
	/**
     * mo9 充值网址 
     */
	public String mo9payurl="";

	public String return_url="";
	
	/**
     * alipay 相关 
     */
	public String orderinfo="";

}
