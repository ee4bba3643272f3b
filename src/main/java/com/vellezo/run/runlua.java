/*
 * Cocos2d-x activity that links Lua game code to a game SDK for login, account change and payment,
 * and to the phone dialer. onCreate stores the activity in the static context that every static
 * entry point uses, so none of them may be called before it runs. Results go back to Lua through
 * callLua, with the Lua callback id the caller passed in.
 */
package com.vellezo.run;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.vellezo.run.util.YxConstant;
import com.evtenix.game.issue.api.YXGameManager;
import com.evtenix.game.issue.api.YXLoginCallback;
import com.evtenix.game.issue.api.YXPayCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class runlua extends Cocos2dxActivity {

	static Cocos2dxActivity  context = null;
	
	static {
		// Loads the native Lua engine when the class is first loaded, before any native bridge
		// call.
		System.loadLibrary("cocos2dlua");
	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		Log.d("SDK", "onCreate");
		
		super.onCreate(savedInstanceState);
		context = this;
		// 设置不进入休眠状态
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// An SDK init failure is only logged; onCreate carries on and the activity still starts.
		boolean initFlag = YXGameManager.getInstance().initSDK(context,YxConstant.appId,YxConstant.appKey);
		if(!initFlag){
			Log.d("SDK", "初始化失败");
		}
	
		
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		// Supplies the custom view, which puts the back-key exit dialog in place.
		return new LuaGLSurfaceView(this);
	}
	
	//登陆
	public static void showLogin(final int callback) {
		
		// The SDK login is posted to the UI thread. On an empty result the Lua callback is never
		// invoked; only a toast shows. Lua itself is called on the GL thread, where it runs.
		context.runOnUiThread(new Runnable() {  
	        @Override  
	        public void run() {
	        	Log.d("SDK", "showLogin=======");
	     		YXGameManager.getInstance().userLogin(context, new YXLoginCallback() {
	     			
	     			@Override
	     			public void onCallback(String result) {
	     				Log.d("SDK", "进入onCallback");
	     				
	     				Log.d("SDK", "openId:"+result);
	     				Log.d("SDK", "callback : "+callback);
	     				if(TextUtils.isEmpty(result)){
	     					Log.d("SDK", "登录失败！");
	     					Toast.makeText(context, "登录失败！", Toast.LENGTH_SHORT).show();
	     				}else{
	     					Log.d("SDK", "登录成功！");
	         			//通知callback
	     					callLua(callback, result);
	     				}
	     			}
	     		});
	        }
		});
		
	}
	
	
	/**
	 * Maps the price to a product code: 6 gives cash_1, 18 gives cash_2, and any other value
	 * leaves the code empty. The SDK is called directly on the caller's thread.
	 */
	public static void showPayGoods(final int callback, final int setValue, final int diamondValue, final String serverCode) {
		
		String propcode = "";
		if (setValue == 6) {
			propcode = "cash_1";
		}else if(setValue == 18){
			propcode = "cash_2";
		}
		
		Log.d("SDK", "serverCode==============" + serverCode);
		
	    // The item name is diamondValue with a fixed suffix, so 60 becomes "60个美食结晶"; each call
	    // makes a fresh order id and time.
	    YXGameManager.getInstance().startPayGoods(context, "", setValue, diamondValue + "个美食结晶",orderId(), propcode, context.getResources().getString(R.string.notify_url),orderTime(),serverCode,"", "",new YXPayCallback() {
			
			@Override
			public void onCallback(int retCode) {
				Log.d("SDK", "进入startPayGoods,retCode="+retCode);
				// Lua receives "1" only for retCode 0, and "0" for any other code.
				if(retCode == 0){
					Log.d("SDK", "充值成功");
					callLua(callback, "1");
				}else{
					Log.d("SDK", "充值失败");
					callLua(callback, "0");
				}
			}
		});
	}
	
	public static void clearUserInfo(final int callback){
		Log.d("SDK", "userChange");
  		// Unlike showLogin, the openId goes to Lua as is, with no empty check.
  		YXGameManager.getInstance().userChange(context, new YXLoginCallback() {
			
			@Override
			public void onCallback(String openId) {
  				Log.d("SDK", "openId");
  				callLua(callback, openId);
			}
		});
	}
	
	/**
	 * Opens the phone's dialer with that number; the user places the call.
	 */
	public static void showCall(final String phone) {
		Log.d("SDK", "showCall phone:"+phone);
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
			}
		});
	}

	/**
	 * The SDK answers on the UI thread; the Lua function is called on the GL thread, where Lua runs.
	 */
	private static void callLua(final int callback, final String value) {
		context.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, value);
			}
		});
	}

	private static String orderId() {
		// A UUID string has 36 characters; removing its four hyphens leaves 32 hex characters.
		String orderId = UUID.randomUUID().toString().replaceAll("-", "");
		Log.d("SDK", "orderId:"+orderId);
		return orderId;
	}

	private static String orderTime() {
		// A new formatter is built on each call, so concurrent callers share no SimpleDateFormat
		// state. The time is in the default time zone.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
	
}
