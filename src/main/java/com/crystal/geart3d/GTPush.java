package com.crystal.geart3d;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class GTPush {

	/**
	 * m_PushId and m_Context are only assigned here and in Init.
	 */
	static int m_PushId = 1000;
	static Context m_Context;

	static String m_SdCardPath;
	static String m_PushFilePath;
	static String m_PushFileDirPath;

	/**
	 * Must run before clearAllNotification, which needs m_PushFilePath set by this method.
	 */
	public static void Init(Context context) {

		m_Context = context;

		// 得到SD卡路径
		m_SdCardPath = Environment.getExternalStorageDirectory().getPath();

		// 文件路径
		m_PushFileDirPath = m_SdCardPath + File.separator
				+ m_Context.getPackageName();

		// 文件名字
		m_PushFilePath = m_PushFileDirPath + File.separator + "push.txt";

		// 开启服务
		Intent pushIntent = new Intent("com.crystal.geart3d.GTPush_service");
		// Limited to this app's package, so the intent is explicit as Android 5 and later require
		pushIntent.setPackage(m_Context.getPackageName());
		// Starts the service by action name; the service reads the same push.txt path, built from
		// the same external storage root and package name.
		m_Context.startService(pushIntent);

	}

	// 清除该游戏所有通知
	public static void clearAllNotification() {
		// Locked on the shared map because the service thread walks it while holding the same
		// lock.
		synchronized (GlobalNotification.g_MessageMap) {
			GlobalNotification.g_MessageMap.clear();
		}

		// 清空文件
		// m_PushFilePath is null before Init, and new File(null) throws.
		File pushFile = new File(m_PushFilePath);

		if (pushFile.exists() && pushFile.isFile()) {
			try {
				// Opening without append mode truncates the file to zero length.
				FileWriter fw = new FileWriter(pushFile);
				fw.write("");
				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	// 添加一个消息 noticeStr
	public static void addLocalNotification(int minutes, int hour, int day,
			int month, int year, String noticeStr, boolean repeat) {

		// 根据要通知的时间格式化
		String pushtime = String.valueOf(year) + "-" + String.valueOf(month)
				+ "-" + String.valueOf(day) + " " + String.valueOf(hour) + ":"
				+ String.valueOf(minutes) + ":00";
		try {
			addLocalNotification(pushtime, noticeStr, repeat);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void addLocalNotification(String pushtime, String msg,
			Boolean repeat) throws IOException {

		// One "time|message|repeat" line a message, the form that the service reads
		File pushDir = new File(m_PushFileDirPath);
		if (!pushDir.exists()) {
			pushDir.mkdirs();
		}
		FileWriter fw = new FileWriter(m_PushFilePath, true);
		fw.write(pushtime + "|" + msg + "|" + repeat + "\n");
		fw.close();

		// A service that is already running sees the message through the shared map
		GlobalNotification.PushMessage pMessage = new GlobalNotification.PushMessage();
		pMessage.mContent = msg;
		pMessage.mRepeat = repeat;
		synchronized (GlobalNotification.g_MessageMap) {
			GlobalNotification.g_MessageMap.put(pushtime, pMessage);
		}
	}

	public static String[] split(String pushdata) {
		// The limit of 3 keeps any '|' in the message text inside the last field.
		return pushdata.trim().split("\\|", 3);
	}

}
