/*
 * Stand-in for the game engine's native library libcocos2dlua.so (not the real engine).
 * It implements the one native of com.vellezo.run.util.LuaJavaBridge that the game calls,
 * callLuaFunctionWithString, and hands it on to the Lua stand-in, the Java class
 * org.cocos2dx.lib.Cocos2dxLuaJavaBridge (which logs the calls).
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux cocos2dlua.c -o libcocos2dlua.so
 */
#include <jni.h>

#define LUA_BRIDGE_CLASS "org/cocos2dx/lib/Cocos2dxLuaJavaBridge"

/* Calls the Lua stand-in's static callLuaFunctionWithString(int, String); 0 when it can't be reached. */
static jint call_lua_function(JNIEnv *env, jint id, jstring str)
{
	jclass cls = (*env)->FindClass(env, LUA_BRIDGE_CLASS);
	if (cls == NULL) {
		return 0; /* NoClassDefFoundError stays pending for the Java caller */
	}
	jmethodID mid = (*env)->GetStaticMethodID(env, cls, "callLuaFunctionWithString",
			"(ILjava/lang/String;)I");
	if (mid == NULL) {
		(*env)->DeleteLocalRef(env, cls);
		return 0; /* NoSuchMethodError stays pending */
	}
	jint ret = (*env)->CallStaticIntMethod(env, cls, mid, id, str);
	(*env)->DeleteLocalRef(env, cls);
	return ret;
}

JNIEXPORT jint JNICALL
Java_com_vellezo_run_util_LuaJavaBridge_callLuaFunctionWithString(JNIEnv *env, jclass clazz,
		jint id, jstring str)
{
	return call_lua_function(env, id, str);
}
