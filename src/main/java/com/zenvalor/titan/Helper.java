package com.zenvalor.titan;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

/**
 * Reads the app's string resources by name for the activity that Unity runs in.
 */
public class Helper {

	private static Helper m_Instance;

	/**
	 * Made on first use. Synchronized so two threads cannot each create one.
	 */
	public static synchronized Helper getInstance() {
		if (m_Instance == null) {
			m_Instance = new Helper();
		}
		return m_Instance;
	}

	public String getString(String name) {
		Activity activity = UnityPlayer.currentActivity;
		// An unknown name gives id 0, and getString then throws Resources.NotFoundException. A
		// null currentActivity throws before that.
		int id = activity.getResources().getIdentifier(name, "string", activity.getPackageName());
		return activity.getString(id);
	}
}
