/*
 * Checks the local push schedule on Robolectric: GTPush writes each entry to the file at
 * m_PushFilePath and into the shared map GlobalNotification.g_MessageMap, and GTPush_service runs
 * MessageThread workers that load the file and show a notification when an entry's minute comes.
 * The map and file are static and shared across tests, so the tests clear them before checking,
 * and the @After hook stops the service threads so none outlives its test.
 */
package com.crystal.geart3d;

import static com.zenvalor.titan.GameTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.zenvalor.titan.UnityPlayerNativeActivity;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GTPushTest {

	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Static and written by the service's thread too, so its contents carry from test to test.
	 */
	final Map<String, GlobalNotification.PushMessage> queue = GlobalNotification.g_MessageMap;
	final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/**
	 * Finds live workers by scanning every thread in the JVM; the list's order is not fixed.
	 */
	static List<GTPush_service.MessageThread> serviceThreads() {
		List<GTPush_service.MessageThread> threads = new ArrayList<GTPush_service.MessageThread>();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof GTPush_service.MessageThread) {
				threads.add((GTPush_service.MessageThread) t);
			}
		}
		return threads;
	}

	@After
	public void stopServiceThreads() {
		for (GTPush_service.MessageThread t : serviceThreads()) {
			// Clears each worker's run flag and interrupts it, which wakes one that is sleeping.
			t.mRunnable = false;
			t.interrupt();
		}
	}

	static List<String> pushFile() throws Exception {
		return Files.readAllLines(new File(GTPush.m_PushFilePath).toPath());
	}

	int queuedCount() {
		// Locked on the map while counting, since the service's thread fills it at the same time.
		synchronized (queue) {
			return queue.size();
		}
	}

	@Test
	public void initStartsTheDeclaredServiceAndTheServiceLoadsTheQueue() throws Exception {
		GTPush.Init(app);
		GTPush.addLocalNotification("2020-01-02 12:30:00", "hello", false);
		// Emptying the map after the add means the count of 1 below can only come from the service
		// loading the file.
		queue.clear();
		Intent started = shadowOf(app).getNextStartedService();
		// Resolving the started intent checks that the manifest maps it to GTPush_service.
		assertEquals(GTPush_service.class.getName(), app.getPackageManager().resolveService(started, 0).serviceInfo.name);
		Robolectric.buildService(GTPush_service.class, started).create().startCommand(0, 1);
		waitUntil(() -> queuedCount() == 1);
		assertEquals("hello", queue.get("2020-01-02 12:30:00").mContent);
	}

	@Test
	public void addingQueuesInTheFileAndTheMapAndClearingEmptiesBoth() throws Exception {
		GTPush.Init(app);
		GTPush.clearAllNotification();
		// Arguments run minute, hour, day, month, year: 5, 12, 3, 1, 2020 becomes the unpadded key
		// 2020-1-3 12:5:00, while the string form is kept as given.
		GTPush.addLocalNotification(5, 12, 3, 1, 2020, "noon", true);
		GTPush.addLocalNotification("2020-01-02 12:30:00", "once", false);
		// Each file line is time|content|repeat, in the order added.
		assertEquals(Arrays.asList("2020-1-3 12:5:00|noon|true", "2020-01-02 12:30:00|once|false"), pushFile());
		assertTrue(queue.get("2020-1-3 12:5:00").mRepeat);
		assertEquals("once", queue.get("2020-01-02 12:30:00").mContent);
		GTPush.clearAllNotification();
		assertTrue(pushFile().isEmpty());
		assertTrue(queue.isEmpty());
	}

	/** Sets the clock, wakes the service's check and returns the text of the notification shown. */
	String shownAt(String time) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Moves Robolectric's clock to that minute, parsed in the default time zone.
		SystemClock.setCurrentTimeMillis(format.parse(time).getTime());
		final GTPush_service.MessageThread thread = serviceThreads().get(0);
		// Waits for the worker to sleep, interrupts it to run its check now, then waits until the
		// interrupt is cleared and it sleeps again, which marks one finished pass.
		waitUntil(() -> thread.getState() == Thread.State.TIMED_WAITING);
		thread.interrupt();
		waitUntil(() -> !thread.isInterrupted() && thread.getState() == Thread.State.TIMED_WAITING);
		// The test expects the service to show its notification under id 1000.
		Notification shown = shadowOf(notifications).getNotification(1000);
		return shown == null ? null : shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void theServiceShowsAnEntryWhenItsMinuteComes() throws Exception {
		// shownAt parses times in the default zone, fixed here so the test does not depend on the
		// machine's zone.
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		GTPush.Init(app);
		GTPush.clearAllNotification();
		GTPush.addLocalNotification(30, 12, 2, 1, 2020, "once", false);
		GTPush.addLocalNotification(31, 12, 1, 1, 2019, "daily", true);
		Robolectric.buildService(GTPush_service.class).create().startCommand(0, 1);

		assertEquals("once", shownAt("2020-01-02 12:30"));
		Notification shown = shadowOf(notifications).getNotification(1000);
		assertEquals(UnityPlayerNativeActivity.class.getName(),
				shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		// Cancelling removes id 1000, so the next null check sees only a newly shown notification.
		notifications.cancelAll();
		// A month later the one-off entry is not shown at 12:30, while the repeating 2019 entry
		// still shows at 12:31.
		assertNull(shownAt("2020-02-02 12:30"));
		assertEquals("daily", shownAt("2020-02-02 12:31"));
	}

	@Test
	public void testScreenStartsTheServiceAndQueuesItsEightEntries() throws Exception {
		MainActivityTest screen = Robolectric.buildActivity(MainActivityTest.class).setup().get();
		screen.findViewById(com.teamtop.pushnotifiaction.R.id.button1).performClick();
		// The service is started by an intent whose action is the service's class name.
		assertEquals("com.crystal.geart3d.GTPush_service", shadowOf(app).getNextStartedService().getAction());
		screen.findViewById(com.teamtop.pushnotifiaction.R.id.button2).performClick();
		screen.findViewById(com.teamtop.pushnotifiaction.R.id.button2).performClick();
		// Two clicks of button2 leave eight entries in both the file and the map.
		assertEquals(8, pushFile().size());
		assertEquals(8, queue.size());
	}
}
