package com.crystal.geart3d;

import java.util.HashMap;
import java.util.Map;

/**
 * The map is shared between the service thread and GTPush; every access must hold its monitor.
 */
public class GlobalNotification {

	public static class PushMessage {
		public String mContent = "";
		public Boolean mRepeat = false;
	}

	/**
	 * Keys are "yyyy-MM-dd HH:mm:ss" time strings, so two messages for the same minute and second
	 * overwrite each other.
	 */
	public static Map<String, PushMessage> g_MessageMap = new HashMap<String, PushMessage>();
}
