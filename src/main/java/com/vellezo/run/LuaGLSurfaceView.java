/*
 * GL surface for the Lua game that picks an RGB565 configuration and, on the back key, asks the
 * user to confirm leaving the game.
 */
package com.vellezo.run;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

import com.evtenix.game.issue.api.YXGameManager;

class LuaGLSurfaceView extends org.cocos2dx.lib.Cocos2dxGLSurfaceView {

    
    Context context = null;

	public LuaGLSurfaceView(Context context) {
		super(context);
		// RGB565，16位深度缓冲，8位模板缓冲
	        super.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
	        this.context = context;
	}

	
		@Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
			
	       // super.onKeyDown still runs after the dialog is shown, so the default back handling is
	       // not suppressed.
	       if(keyCode == KeyEvent.KEYCODE_BACK){
	    	   dialog();
	       }
	       
	        return super.onKeyDown(keyCode, event);
	    }
	 /**
	   * 提示是否退出游戏
	   */
	  protected void dialog() {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
	        builder.setTitle("提示").setMessage("确认退出游戏吗?")
	                .setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                    	Log.d("SDK", "退出");
	                    	//清除用户的登陆信息
	          				YXGameManager.getInstance().clearUser(context);
	          				android.os.Process.killProcess(android.os.Process.myPid());
	                    }
	                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        dialog.dismiss();
	                    }
	                }).show();
	    }
}
