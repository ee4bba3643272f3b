/*
 * Stand-in for the game engine's activity org.cocos2dx.lib.Cocos2dxActivity (not the real engine).
 * Only what com.vellezo.run.runlua uses: onCreate shows the view returned by onCreateView(), and
 * runOnGLThread runs a task on the game's thread, where Lua runs.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxActivity extends Activity {

	/** The engine's GL thread, where Lua runs; the view has no renderer, so a thread of its own stands for it. */
	private final ExecutorService mGLThread = Executors.newSingleThreadExecutor(task -> {
		Thread thread = new Thread(task, "GLThread");
		thread.setDaemon(true);
		return thread;
	});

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

	/**
	 * Queues the task on the GL thread, in order; calls into Lua belong there.
	 */
	public void runOnGLThread(Runnable task) {
		mGLThread.execute(task);
	}
}
