/*
 * Stand-in for the game engine's activity org.cocos2dx.lib.Cocos2dxActivity (not the real engine).
 * Only what com.vellezo.run.runlua uses: onCreate shows the view returned by onCreateView().
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Cocos2dxGLSurfaceView view = onCreateView();
		setContentView(view);
		// The game view takes the key presses (Back, Menu), so it holds the focus.
		view.requestFocus();
	}

	/**
	 * The game's view; subclasses return their own.
	 */
	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}
}
