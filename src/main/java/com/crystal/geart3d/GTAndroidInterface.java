/*
 * Static helpers for the Unity side. Each one reaches the running activity through
 * UnityPlayer.currentActivity. They report the package name, the external-storage path, the device
 * model and memory figures, start a package install, and show or remove a WebView overlay.
 * OpenWebView and CloseWebViews share m_webLayout and m_webView, and both do their view work in
 * runnables posted to the UI thread. The memory methods report decimal megabytes.
 */
package com.crystal.geart3d;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class GTAndroidInterface {

	// 得到APK的包名
	public static String GetPackageName() {
		return UnityPlayer.currentActivity.getPackageName();
	}

	// 安装APK
	public static void InstallAPK(final String path) {
		final Activity activity = UnityPlayer.currentActivity;
		// The install screen is started from the UI thread, so this method returns before the
		// screen appears.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(path)),
						"application/vnd.android.package-archive");
				activity.startActivity(intent);
			}
		});
	}

	// 得到SD卡路径
	public static String getSDKCardPath() {
		// This is the same storage root that GTPush and GTPush_service use to build the push.txt
		// path.
		return Environment.getExternalStorageDirectory().getPath();
	}

	public static void OpenWebView(final String url, final float x, final float y,
			final float w, final float h) {
		Log.i("cp", "url=" + url + "x=" + x + "y=" + y + "w=" + w + "h=" + h);

		final Activity activity = UnityPlayer.currentActivity;
		
		Log.i("LYX", "打开web x:"+ x  + "y:" + y + "w:" + w + "h:" + h);
		
		// The outer container is sized to the default display in pixels. The WebView inside it is
		// placed by margins. For example, x=100.7, y=50, w=400, h=300 become 100, 50, 400 and 300
		// after the int casts, so the page covers pixels 100 to 500 across and 50 to 350 down.
		Display mDisplay = activity.getWindowManager().getDefaultDisplay();
		int mW = mDisplay.getWidth();
		int mH = mDisplay.getHeight();
		
		Log.i("LYX", String.valueOf(mW) + "--" + String.valueOf(mH));
		
		RelativeLayout.LayoutParams lytp = new RelativeLayout.LayoutParams(mW, mH);
		
		
		// Views must be created and touched on the UI thread, so the container and the WebView
		// are built in this posted runnable; m_webLayout and m_webView change only when it runs.
		activity.runOnUiThread(new Runnable() {
			@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
			@Override
			public void run() {
				// Each call adds a new container and overwrites both fields, so CloseWebViews acts
				// only on the most recently opened pair.
				m_webLayout = new RelativeLayout(UnityPlayer.currentActivity);
				activity.addContentView(m_webLayout, lytp);

				m_webView = new WebView(activity);
				m_webView.getSettings().setJavaScriptEnabled(true);
				m_webView.requestFocus();
				m_webView.setVerticalScrollBarEnabled(false);
				m_webView.setHorizontalScrollBarEnabled(false);
				m_webView.getSettings().setDomStorageEnabled(false);
				m_webView.getSettings().setLoadWithOverviewMode(true);
				// LOAD_NO_CACHE makes each load fetch the page again rather than use a cached
				// copy.
				m_webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
				// A transparent background lets the Unity view show through wherever the page
				// draws no background of its own.
				m_webView.setBackgroundColor(Color.TRANSPARENT);

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
						(int) w, (int) h);
				params.setMargins((int) x, (int) y, 0, 0);// 控件距离左边x像素，距离上方y像素
				m_webView.setLayoutParams(params);
				m_webLayout.addView(m_webView);
				m_webView.loadUrl(url);
			}
		});
	}

	public static void CloseWebViews() {
		// Posted to the UI thread, where the views were added. Does nothing if no view was ever
		// opened; the emptied container stays attached to the activity.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (m_webLayout != null && m_webView != null) {
					m_webLayout.removeView(m_webView);
					m_webView.destroy();
				}
			}
		});
	}

	/**
	 * Build.MODEL is the device model string; null is turned into an empty string, so callers
	 * always get a non-null value.
	 */
	public static String GetDeviceName() {
		String device_name = Build.MODEL;
		if (device_name == null) {
			device_name = "";
		}
		Log.i("cp", "Android DeviceName = " + device_name);
		return device_name;
	}

	/**
	 * availMem is in bytes and is divided by 1,000,000. For example, 1,500,000,000 bytes gives
	 * 1500.0.
	 */
	public static double GetAvailableMemory(Activity activity) {

		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		ActivityManager activityManager = (ActivityManager) activity
				.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		long availableMemSize = mi.availMem;
		double availableMemSizeD = (double) availableMemSize / 1000000;
		Log.i("cp", "availableMemSizeD = " + availableMemSizeD);
		return availableMemSizeD;
	}

	/**
	 * For example, totalMem 3,000,000,000 and availMem 1,200,000,000 give (3,000,000,000 −
	 * 1,200,000,000) / 1,000,000 = 1800.0.
	 */
	public static double GetUsedMemory(Activity activity) {
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(mi);
		// The same decimal MB as GetAvailableMemory.
		return (double) (mi.totalMem - mi.availMem) / 1000000;

	}

	/**
	 * Only the first line of /proc/meminfo is read; on Linux that line is the MemTotal entry in
	 * kB.
	 */
	public static double GetTotalmemory(Activity activity) {
		String mPath = "/proc/meminfo";
		String mMeminfo = null;
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(mPath), 8);
			mMeminfo = reader.readLine();
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// The number is the text between the first ':' and the first 'k', trimmed. It is divided
		// by 1000 in integer arithmetic before it widens to double. For example, "MemTotal:
		// 3925444 kB" gives 3925444, which becomes 3925 and then 3925.0.
		int beginIndex = mMeminfo.indexOf(":");
		int endIndex = mMeminfo.indexOf("k");
		double totalMemd = Integer.parseInt(mMeminfo.substring((beginIndex + 1),
				endIndex).trim()) / 1000;
		Log.i("cp", "totalMemd = " + totalMemd);

		return totalMemd;

	}
	private static RelativeLayout m_webLayout;
	private static WebView m_webView;
}
