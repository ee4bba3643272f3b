/*
 * Stand-in for the game engine's Lua bridge org.cocos2dx.lib.Cocos2dxLuaJavaBridge (not the real
 * engine). It stands for Lua: a call to a Lua function is only logged (tag "Lua").
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {

	/**
	 * Calls the Lua function with that id with one string; here it logs both and returns 0.
	 */
	public static int callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.d("Lua", "callLuaFunctionWithString id=" + luaFunctionId + " value=" + value);
		return 0;
	}
}
