package com.vellezo.run.util;

/**
 * Declares native entry points into the Lua runtime; JsonUtil sends callback ids and JSON strings
 * through callLuaFunctionWithString.
 */
public class LuaJavaBridge {

	public LuaJavaBridge() {
	}

	public static native int callLuaFunctionWithString(int id, String str);

	public static native int callLuaGlobalFunctionWithString(String exp,
			String fun);

	public static native int retainLuaFunction(int id);

	public static native int releaseLuaFunction(int id);

}
