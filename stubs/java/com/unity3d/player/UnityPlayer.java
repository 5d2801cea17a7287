/*
 * Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer). The engine is not
 * rebuilt here: this is a plain view that logs what the activity asks of it under the tag
 * "UnityPlayer", and logs each UnitySendMessage under the tag "Unity", so that a run shows what
 * reached the engine.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {

	/** The activity that the engine runs in; the Java bridge classes reach it through here. */
	public static Activity currentActivity;

	private final Bundle mSettings = new Bundle();

	public UnityPlayer(Activity activity) {
		super(activity);
		currentActivity = activity;
		setFocusable(true);
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("Unity", gameObject + "." + method + "(" + message + ")");
	}

	/** The player settings; empty, so every caller gets its default. */
	public Bundle getSettings() {
		return mSettings;
	}

	public void init(int glesMode, boolean trueColor8888) {
		Log.i("UnityPlayer", "init gles_mode=" + glesMode);
	}

	public View getView() {
		return this;
	}

	public void pause() {
		Log.i("UnityPlayer", "pause");
	}

	public void resume() {
		Log.i("UnityPlayer", "resume");
	}

	public void quit() {
		Log.i("UnityPlayer", "quit");
	}

	public void configurationChanged(Configuration newConfig) {
		Log.i("UnityPlayer", "configurationChanged");
	}

	public void windowFocusChanged(boolean hasFocus) {
		Log.i("UnityPlayer", "windowFocusChanged " + hasFocus);
	}

	public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
		Log.i("UnityPlayer", "onKeyMultiple " + keyCode);
		return true;
	}
}
