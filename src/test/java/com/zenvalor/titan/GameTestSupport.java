package com.zenvalor.titan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** What the tests share: starting the game, reading what reached Unity, and waiting on threads. */
public class GameTestSupport {

	/**
	 * setup() runs the activity to onResume; idling then runs what startup posted, such as the
	 * billing setup alert.
	 */
	public static ActivityController<UnityPlayerNativeActivity> startGame() {
		ActivityController<UnityPlayerNativeActivity> controller =
				Robolectric.buildActivity(UnityPlayerNativeActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	/** The log lines under a tag; under "Unity", each message sent to the engine. */
	public static List<String> logged(String tag) {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			lines.add(item.msg);
		}
		return lines;
	}

	/** Runs the main looper until the condition holds, for work that another thread posts. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Gives up after ten seconds, failing with "timed out" rather than hanging the run.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(10);
			// Work that another thread posts runs only when the test idles the main looper.
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
