/*
 * Stand-in for the game engine's view org.cocos2dx.lib.Cocos2dxGLSurfaceView (not the real engine).
 * A GLSurfaceView with no renderer (nothing is drawn). Like the engine's view, it takes the Back and
 * Menu key presses for the game, so they don't fall through to the activity.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.KeyEvent;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		// Key events reach the view only when it can hold the focus.
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_MENU:
			// Handed to the game (nothing here); consumed.
			Log.d("Cocos2dxGLSurfaceView", "onKeyDown keyCode=" + keyCode);
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
