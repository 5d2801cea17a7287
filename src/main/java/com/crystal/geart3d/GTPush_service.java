/*
 * A background service that shows scheduled local notifications. A worker thread first loads
 * push.txt from external storage, the file GTPush writes, into the shared GlobalNotification map.
 * It then wakes at each minute boundary and posts a notification for every entry whose time
 * matches now. GTPush's later additions reach a running worker because both sides use the same
 * static map under its lock. Each start command signals the previous worker to stop and starts a
 * fresh one, and onDestroy asks for the service to be started again.
 */
package com.crystal.geart3d;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.IBinder;
import android.text.format.Time;

import java.io.File;
import java.io.FileNotFoundException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Scanner;
import java.util.TimeZone;

public class GTPush_service extends Service {

	private MessageThread mMessageThread = null;
	private String m_SdCardPath;
	private String m_PushFileDirPath;
	private String m_PushFilePath;

	// --------------------------------------
	// 内部跟Service有关的代码
	public IBinder onBind(Intent intent) {
		// Binding is not supported; clients reach the service only by starting it.
		return null;
	}

	public void onCreate() {
		super.onCreate();
	}

	public void onDestroy() {
		super.onDestroy();
		// The worker stops with this instance; the restarted one starts its own.
		if (mMessageThread != null) {
			// The old worker reads the flag only between scans, so it exits after its current
			// sleep ends, up to about a minute later.
			mMessageThread.mRunnable = false;
		}
		Intent localIntent = new Intent();
		localIntent.setClass(this, GTPush_service.class);
		startService(localIntent);
	}

	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// 得到SD卡路径
		m_SdCardPath = Environment.getExternalStorageDirectory().getPath();

		// 文件路径
		m_PushFileDirPath = m_SdCardPath + File.separator + getPackageName();

		// 文件名字
		m_PushFilePath = m_PushFileDirPath + File.separator + "push.txt";

		if (mMessageThread != null) {
			mMessageThread.mRunnable = false;
		}

		// 开启
		mMessageThread = new MessageThread();
		mMessageThread.start();

		// If the process is killed, the system restarts the service and redelivers the last
		// intent.
		return Service.START_REDELIVER_INTENT;
	}

	// -----------------------------------------
	// 自己定义的类
	class PushMessage {
		public String mContent = "";
		public Boolean mRepeat = false;
	}

	// 每分钟取一次，看是否有需要显示的信息，有的话就发显示
	class MessageThread extends Thread {
		/**
		 * The flag is volatile so the worker loop sees writes made from the service's main thread.
		 */
		public volatile Boolean mRunnable = true;
		private Calendar mCalendar = null;

		public void run() {

			// 先读文件
			File pushFile = new File(m_PushFilePath);
			// If push.txt is missing, the loop still runs, using whatever the shared map already
			// holds.
			if (pushFile.exists() && pushFile.isFile()) {

				Scanner in = null;
				try {
					in = new Scanner(pushFile);

					while (in.hasNextLine()) {
						String pushdata = in.nextLine();
						// The limit of 3 keeps any further '|' inside the last field. For example,
						// "2014-10-22 10:55:0|hi|true" gives ["2014-10-22 10:55:0", "hi", "true"].
						// Lines that yield fewer than three fields are skipped.
						String[] pushArray = split(pushdata);

						// 解释数据
						if (pushArray.length == 3) {

							GlobalNotification.PushMessage pMessage = new GlobalNotification.PushMessage();
							pMessage.mContent = pushArray[1];
							// Boolean.valueOf is true only for "true" in any letter case; any
							// other text gives false.
							pMessage.mRepeat = Boolean.valueOf(pushArray[2]);

							synchronized (GlobalNotification.g_MessageMap) {

								// The raw time text is the key, the same key GTPush puts, so
								// reloading the file overwrites matching entries instead of
								// duplicating them.
								GlobalNotification.g_MessageMap.put(pushArray[0], pMessage);
							}
						}
					}
					in.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			}

			while (mRunnable) {

				// 每分钟检测一次, sleeping to the start of the next minute so that no minute is skipped
				try {
					// For example, at 10:55:12.300 the remainder is 12,300 ms, so the thread
					// sleeps 47,700 ms and wakes at 10:56:00.000.
					Thread.sleep(1000 * 60 - System.currentTimeMillis() % (1000 * 60));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// The lock is held for the whole scan, so GTPush's add and clear calls wait until
				// the scan finishes.
				synchronized (GlobalNotification.g_MessageMap) {
					// Time uses the device's default zone. Its month is 0-based like
					// Calendar.MONTH, and monthDay is 1-based like Calendar.DATE, so the fields
					// compare directly.
					Time t = new Time();
					t.setToNow();

					// The map field is never assigned null, so this branch does not run.
					if (GlobalNotification.g_MessageMap == null) {
						mRunnable = false;
					}

					for (String cfgStr : GlobalNotification.g_MessageMap.keySet()) {

						SimpleDateFormat df = new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss");
						Date cfg_date = null;
						try {
							// 解析文本
							df.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
							// Keys are read as GMT+08:00 times and compared in the device zone.
							// For example, "2014-10-22 10:55:0" gives 10:55 on a UTC+8 device but
							// 02:55 on a UTC device. Text that does not parse throws
							// ParseException, and that entry is skipped.
							cfg_date = df.parse(cfgStr);

							mCalendar = new GregorianCalendar();
							mCalendar.setTime(cfg_date);

							// 判断时间是否一致
							Boolean timeIsOk = false;

							// A repeating entry fires every day at its hour and minute whatever
							// its date. Seconds are never compared, so an entry matches during the
							// whole minute.
							if (GlobalNotification.g_MessageMap.get(cfgStr).mRepeat)
								timeIsOk = ((mCalendar.get(Calendar.HOUR_OF_DAY) == t.hour) && (mCalendar
										.get(Calendar.MINUTE) == t.minute));
							else {
								// 根据年月日时分判断是否显示
								timeIsOk = ((mCalendar.get(Calendar.YEAR) == t.year)
										&& (mCalendar.get(Calendar.MONTH) == t.month)
										&& (mCalendar.get(Calendar.DATE) == t.monthDay)
										&& (mCalendar.get(Calendar.HOUR_OF_DAY) == t.hour) && (mCalendar
										.get(Calendar.MINUTE) == t.minute));
							}

							// 当前时间匹配，则发通知
							if (timeIsOk) {

								// The notification uses the legacy fields: DEFAULT_ALL turns on
								// sound, vibration and lights, and FLAG_AUTO_CANCEL removes it
								// when tapped.
								NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
								Notification nf = new Notification();
								nf.icon = getApplicationInfo().icon;
								nf.tickerText = GlobalNotification.g_MessageMap.get(cfgStr).mContent;

								nf.defaults = Notification.DEFAULT_ALL;
								nf.flags |= Notification.FLAG_AUTO_CANCEL;

								try {
									PackageInfo pi = getPackageManager()
											.getPackageInfo(getPackageName(),
													0);
									Intent resolveIntent = new Intent(
											Intent.ACTION_MAIN, null);
									resolveIntent
											.addCategory(Intent.CATEGORY_LAUNCHER);
									resolveIntent.setPackage(pi.packageName);
									// The launcher activity of this app's own package becomes the
									// tap target.
									List<ResolveInfo> apps = getPackageManager()
											.queryIntentActivities(
													resolveIntent, 0);
									ResolveInfo ri = apps.iterator().next();
									if (ri != null) {
										String packageName = ri.activityInfo.packageName;
										String className = ri.activityInfo.name;

										Intent intent = new Intent();
										intent.addCategory(Intent.CATEGORY_LAUNCHER);
										// NEW_TASK is required when the activity is started from
										// outside an activity; CLEAR_TOP reuses an existing
										// instance of the target.
										intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_CLEAR_TOP);

										ComponentName cn = new ComponentName(
												packageName, className);

										intent.setComponent(cn);
										PendingIntent contentIntent = PendingIntent
												.getActivity(
														GTPush_service.this, 0,
														intent, 0);
										Application application = getApplication();
										// The title falls back to an empty string when
										// getApplication returns null.
										String appname = "";
										if (application != null) {
											appname = application
													.getPackageManager()
													.getApplicationLabel(
															getApplicationInfo())
													.toString();
										}
										nf.setLatestEventInfo(
												GTPush_service.this, appname,
												GlobalNotification.g_MessageMap.get(cfgStr).mContent,
												contentIntent);
										// A fixed id, GTPush.m_PushId, means each new notification
										// replaces the previous one.
										mgr.notify(GTPush.m_PushId, nf);
									}
								} catch (PackageManager.NameNotFoundException e) {
									e.printStackTrace();
								}
							}

						} catch (ParseException e1) {
							e1.printStackTrace();
						}
					}

				}

			}

		}
	}

	/**
	 * Parses the same "time|message|repeat" form as GTPush.split.
	 */
	private String[] split(String pushdata) {
		return pushdata.trim().split("\\|", 3);
	}

}
