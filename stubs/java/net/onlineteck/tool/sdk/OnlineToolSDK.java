/*
 * Stand-in for the online tool SDK (net.onlineteck.tool.sdk.OnlineToolSDK). No server is
 * reached: each completed action is logged with its id under the tag "OnlineToolSDK".
 */
package net.onlineteck.tool.sdk;

import android.util.Log;

public class OnlineToolSDK {

	private static final OnlineToolSDK sInstance = new OnlineToolSDK();

	public static OnlineToolSDK getInstance() {
		return sInstance;
	}

	public void actionComplete(String actionId) {
		Log.i("OnlineToolSDK", "actionComplete " + actionId);
	}
}
