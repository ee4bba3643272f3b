/*
 * Builds JSON strings from keys and values. The sendStatus variants hand the result to Lua through
 * LuaJavaBridge on the calling thread, with the given callback id.
 */
package com.vellezo.run.util;

import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
    /**
     * 生成单个参数的json字符串
     * @param k
     * @param v
     */
	public static String sendMsg(String k, String v) {
		// For example, sendMsg("a", "b") returns {"a":"b"}. If put throws, the exception is only
		// printed and "{}" comes back.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put(k, v);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

    /**
     * 发送返回状态和message
     * @param callback
     * @param status
     * @param msg
     */
    public static void sendStatus(int callback, String status, String msg) {
    	// Lua receives {"status":…, "msg":…}. A JSONException is only printed, and whatever was
    	// already added is still sent.
    	JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("status", status);
			jsonObject.put("msg", msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LuaJavaBridge.callLuaFunctionWithString(callback, jsonObject.toString());
	}

	/**
	 * 发送json数据到cocos
	 * @param callback
	 * @param status
	 * @param msg
	 * @param jsonParams
	 */
	public static void sendStatus(int callback, String status, String msg, JSONObject jsonParams) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("status", status);
			jsonObject.put("msg", msg);
			// jsonParams is nested as an object under params, not merged into the top level.
			jsonObject.put("params", jsonParams);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LuaJavaBridge.callLuaFunctionWithString(callback, jsonObject.toString());
	}
	
	/**
	 * 发送json数据到cocos
	 * @param callback
	 * @param paramMap
	 */
	public static void sendStatus(int callback, Map<String,String> paramMap) {
		JSONObject jsonObject = new JSONObject();
		try {
			// A null or empty map sends "{}" to Lua.
			if(paramMap != null && !paramMap.isEmpty()){
				Set<String> keySet = paramMap.keySet();
				for (String key : keySet) {
					jsonObject.put(key, paramMap.get(key));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LuaJavaBridge.callLuaFunctionWithString(callback, jsonObject.toString());
	}
	
}
