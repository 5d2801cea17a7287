/*
 * Declares the event-collection entry points that MainActivity calls from its lifecycle; every
 * method body here is empty, so these calls have no effect.
 */
package com.crystal.geart3d;

import android.app.Activity;
import android.content.Context;

public class GTGameEventCollector {

	public static boolean m_isFirstOpen = true;
	static boolean m_hasInit = false;
	static Context m_Context;

	public static void Init(Context context, String appId, String channelId) {

	}

	public static void SendEventLog(int eventid) {

	}

	public static void SendEventLog(int eventid, int zoneid, int accountid, boolean isend) {

	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

}
