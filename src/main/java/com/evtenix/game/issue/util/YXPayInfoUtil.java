/*
 * Keeps two process-wide lists parsed from JSON arrays: payment methods and promotional
 * activities. setPayList and setActList replace a list's contents, while getPayInfo and
 * getPayActInfo scan for the first match, returning null when nothing matches or nothing was
 * parsed. getActInfos returns the live list itself, not a copy.
 */
package com.evtenix.game.issue.util;

import com.evtenix.game.issue.model.YXPayActInfo;
import com.evtenix.game.issue.model.YXPayInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class YXPayInfoUtil {
	private static ArrayList<YXPayInfo> sPayInfos = new ArrayList<YXPayInfo>();
	private static ArrayList<YXPayActInfo> sActInfos = new ArrayList<YXPayActInfo>();

	public YXPayInfoUtil() {}

	public static ArrayList<YXPayActInfo> getActInfos() {
		return sActInfos;
	}

	/**
	 * 由支付方式的类型码查到对应的支付方式
	 */
	public static YXPayInfo getPayInfo(int id) {
		for(YXPayInfo info : sPayInfos) {
			// The first entry in list order wins when several share a typecode.
			if(id == info.typecode)
				return info;
		}

		return null;
	}

	/**
	 * 由金额获取所在区间的促销活动
	 */
	public static YXPayActInfo getPayActInfo(long money) {
		for(YXPayActInfo info : sActInfos) {
			// Ranges are half-open: with minValue 100 and maxValue 500, amounts 100 and 499 match
			// but 500 does not; overlapping ranges resolve to the earlier entry.
			if(info.minValue <= money && info.maxValue > money)
				return info;
		}

		return null;
	}

	public static void setActList(String actList) {
		// Clearing happens before parsing, so malformed JSON leaves the list empty, or holding
		// only the entries added before the failing element.
		if(!sActInfos.isEmpty())
			sActInfos.clear();
		
		try {
			JSONArray array = new JSONArray(actList);
			final int length = array.length();

			for(int i=0; i<length; i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				if (jsonObject != null) {
					YXPayActInfo info = new YXPayActInfo();

					// A missing key leaves that field at whatever the new object already holds.
					if(jsonObject.has("id"))
						info.id = jsonObject.getInt("id");

					if(jsonObject.has("minmoney"))
						info.minValue = jsonObject.getLong("minmoney");

					if(jsonObject.has("maxmoney"))
						info.maxValue = jsonObject.getLong("maxmoney");

					if(jsonObject.has("title"))
						info.title = jsonObject.getString("title");

					if(jsonObject.has("content"))
						info.content = jsonObject.getString("content");

					sActInfos.add(info);
				}
			}
		} catch (Exception e) {
			// The error is printed and swallowed; callers get no signal that parsing failed.
			e.printStackTrace();
		}
	}

	public static void setPayList(String payList) {
		// As with activities, the old list is discarded before the new JSON is known to parse.
		if(!sPayInfos.isEmpty())
			sPayInfos.clear();

		try {
			JSONArray array = new JSONArray(payList);
			final int length = array.length();
			
			for(int i=0; i<length; i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				if (jsonObject != null) {
					YXPayInfo info = new YXPayInfo();
					
					if(jsonObject.has("id"))
						info.id = jsonObject.getInt("id");

					if(jsonObject.has("comment"))
						info.comment = jsonObject.getString("comment");
					
					if(jsonObject.has("typecode"))
						info.typecode = jsonObject.getInt("typecode");

					if(jsonObject.has("typename"))
						info.typename = jsonObject.getString("typename");
					
					if(jsonObject.has("moneylimit"))
						info.moneylimit = jsonObject.getInt("moneylimit");

					if(jsonObject.has("tishidesc"))
						info.tishidesc = jsonObject.getString("tishidesc");
					
					if(jsonObject.has("extcomment"))
						info.extcomment = jsonObject.getString("extcomment");

					sPayInfos.add(info);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
