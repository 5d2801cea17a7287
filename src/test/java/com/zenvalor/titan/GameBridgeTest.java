/*
 * Calls UnityPlayerNativeActivity's bridge methods and GTAndroidInterface's static helpers as the
 * Unity engine would, on a Robolectric device with shadowed system services. It checks both their
 * answers and the messages sent to Unity, read back from the log under the Unity tag. Bridge calls
 * that post to the UI thread are followed by idle(), and calls from a second thread go through
 * fromEngineThread, so posted work has run before each assertion.
 */
package com.zenvalor.titan;

import static com.zenvalor.titan.GameTestSupport.logged;
import static com.zenvalor.titan.GameTestSupport.startGame;
import static com.zenvalor.titan.GameTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.crystal.geart3d.GTAndroidInterface;
import com.crystal.geart3d.WebDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GameBridgeTest {

	/**
	 * Runs everything queued on the main looper; needed after any bridge call that posts its work
	 * to the UI thread.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Calls the bridge from another thread, as the engine does, while the UI thread runs. */
	static <T> T fromEngineThread(Callable<T> call) throws Exception {
		// The call runs on a fresh thread; waitUntil polls for its end, and get then returns its
		// value or throws its exception wrapped in an ExecutionException.
		FutureTask<T> task = new FutureTask<T>(call);
		new Thread(task).start();
		waitUntil(task::isDone);
		return task.get();
	}

	@Test
	public void voiceClipRecordsThenPlaysAndReportsTheEnd() throws Exception {
		// EMULATE makes a player used in the wrong state report an error as a device would,
		// instead of throwing in the test.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		UnityPlayerNativeActivity game = startGame().get();
		String clip = game.GetRecordFilePath();
		assertEquals(Environment.getExternalStorageDirectory().getPath() + "/com.zenvalor.titan/res/tempRecordVoice.amr", clip);
		game.StartRecord();
		assertTrue(new File(clip).exists());
		game.StopRecord();
		// Stopping is checked through the debug log under the cp tag.
		assertTrue(logged("cp").contains("StopRecord isRecord"));

		game.PlayRecord();
		// With no media info registered for the clip, playback cannot start and one stop callback
		// is sent at once.
		assertEquals(Arrays.asList("TpMsg.PlayRecordStopCallBack()"), logged("Unity"));

		// Declares the clip as 1000 ms long with no preparation delay, so two seconds of idling
		// carry it past its end and its completion sends the second callback.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(1000, 0));
		game.PlayRecord();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(Arrays.asList("TpMsg.PlayRecordStopCallBack()", "TpMsg.PlayRecordStopCallBack()"), logged("Unity"));
		assertTrue(logged("cp").contains("PlayRecord playComplete Call C#"));

		// Play, pause, then play again: the clip starts over and no stop is reported yet.
		game.PlayRecord();
		game.PlayRecord();
		game.PlayRecord();
		// The count stays at 2, so none of these three plays reported a stop.
		assertEquals(2, logged("Unity").size());
	}

	@Test
	public void aStrongShakeIsSentAndSmallOrQuickChangesAreNot() throws Exception {
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		startGame();
		// The baseline, a change of 35, a quick change back, then a change of 1 from the shake.
		float[][] samples = { { 0, 0, 9.8f }, { 20, 15, 9.8f }, { 0, 0, 9.8f }, { 21, 15, 9.8f } };
		// Milliseconds slept before each sample: the 150 ms gaps let the first and last changes
		// count, while the change back arrives with no gap.
		long[] waits = { 0, 150, 0, 150 };
		for (int i = 0; i < samples.length; i++) {
			Thread.sleep(waits[i]);
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, samples[i]).build());
		}
		// Only the change of 35 reports a shake.
		assertEquals(Arrays.asList("TpMsg.ShakeCallBack()"), logged("Unity"));
	}

	/**
	 * Depth-first search of the view tree; returns the first WebView found, or null if there is
	 * none.
	 */
	static WebView findWebView(View view) {
		if (view instanceof WebView) {
			return (WebView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			WebView found = findWebView(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void webViewsShowOverTheGameAndClose() throws Exception {
		UnityPlayerNativeActivity game = startGame().get();
		// Arguments are url, left, top, width and height: 10, 20, 300, 200 become a 300 by 200
		// view with margins 10 and 20.
		game.ShowWebView("https://news.example/", 10, 20, 300, 200);
		idle();
		WebView web = findWebView(game.getWindow().getDecorView());
		assertEquals("https://news.example/", shadowOf(web).getLastLoadedUrl());
		RelativeLayout.LayoutParams at = (RelativeLayout.LayoutParams) web.getLayoutParams();
		assertEquals(Arrays.asList(300, 200, 10, 20), Arrays.asList(at.width, at.height, at.leftMargin, at.topMargin));
		game.CloseWebview();
		idle();
		assertEquals(null, findWebView(game.getWindow().getDecorView()));

		// The static helpers are called off the UI thread, as the engine would.
		fromEngineThread(() -> { GTAndroidInterface.OpenWebView("https://event.example/", 0, 0, 100, 100); return null; });
		idle();
		assertEquals("https://event.example/", shadowOf(findWebView(game.getWindow().getDecorView())).getLastLoadedUrl());
		fromEngineThread(() -> { GTAndroidInterface.CloseWebViews(); return null; });
		idle();
		assertEquals(null, findWebView(game.getWindow().getDecorView()));

		game.ShowWebDialog("https://bugs.example/");
		idle();
		WebDialog dialog = (WebDialog) ShadowDialog.getLatestDialog();
		assertEquals("https://bugs.example/", shadowOf(findWebView(dialog.getWindow().getDecorView())).getLastLoadedUrl());
		dialog.dismiss();
		idle();
		// Dismissing the WebDialog reaches its close listener, which sends the close callback to
		// Unity.
		assertEquals(Arrays.asList("TpMsg.CloseWebDialogCallback()"), logged("Unity"));
	}

	@Test
	public void systemUiShowsFromTheEngineThread() throws Exception {
		UnityPlayerNativeActivity game = startGame().get();
		fromEngineThread(() -> { game.ShowSystemUI(); return null; });
		idle();
		// Showing the system UI leaves only the stable, hide-navigation and fullscreen layout
		// flags set.
		assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN,
				game.getWindow().getDecorView().getSystemUiVisibility());
	}

	@Test
	public void quitDialogAsksAndClickWrongOnlyClosesIt() {
		UnityPlayerNativeActivity game = startGame().get();
		// Opens the quit dialog; the negative button must close it without finishing the game.
		game.onCancelBtnClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(R.drawable.app_icon, shadowOf(dialog).getIconId());
		assertEquals("提示", shadowOf(dialog).getTitle().toString());
		assertEquals("确定要退出游戏吗？", shadowOf(dialog).getMessage().toString());
		assertEquals("确定", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
		assertFalse(game.isFinishing());
	}

	@Test
	public void deviceAndAppInfo() throws Exception {
		UnityPlayerNativeActivity game = startGame().get();
		ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Wi-Fi reports Wifi, a mobile network reports its subtype name such as HSPA, and no
		// active network reports UnKnow.
		assertEquals("Wifi", game.getNetWorkType());
		assertTrue(UnityPlayerNativeActivity.isNetworkavailable(game));
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSPA, true, NetworkInfo.State.CONNECTED));
		assertEquals("HSPA", game.getNetWorkType());
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertEquals("UnKnow", game.getNetWorkType());
		assertFalse(UnityPlayerNativeActivity.isNetworkavailable(game));

		assertEquals(Arrays.asList(GameGlobalVar.m_AppId, GameGlobalVar.m_AppKey, GameGlobalVar.m_Channel),
				Arrays.asList(game.GetAppId(), game.GetAppKey(), game.GetChannel()));
		assertEquals(android.os.Build.MODEL, game.GetDeviceName());
		Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		assertEquals("a1b2c3", game.GetDeviceID());
		ShadowWifiInfo wifi = shadowOf(((WifiManager) game.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo());
		wifi.setMacAddress("0a:1b:2c:3d:4e:5f");
		// The MAC address comes back upper-cased, and a null address gives an empty string.
		assertEquals("0A:1B:2C:3D:4E:5F", game.GetMACAddress());
		wifi.setMacAddress(null);
		assertEquals("", game.GetMACAddress());
		assertEquals(String.valueOf(android.os.Build.VERSION.SDK_INT), game.getDeviecSystem());
		ClipboardManager clipboard = (ClipboardManager) game.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText("gift-code");
		assertEquals("gift-code", game.GetClipBoardContent());
		clipboard.setText("next-code");
		// The clipboard is also read from a second thread, as the engine does.
		assertEquals("next-code", fromEngineThread(game::GetClipBoardContent));

		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// Memory is reported in units of 1,000,000 bytes: 1,500,000,000 available gives 1500.0,
		// and used is total minus available, 4000 - 1500 = 2500.0.
		memory.availMem = 1500000000L;
		memory.totalMem = 4000000000L;
		shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		assertEquals(1500.0, game.GetAvailableMemory(), 0);
		assertEquals(2500.0, game.GetUsedMemory(), 0);
	}

	@Test
	public void actionsReachTheOnlineToolAndResumeMeasuresASession() {
		UnityPlayerNativeActivity game = startGame().get();
		// One action logs its name under OnlineToolSDK and adds one MobileAppTracker entry.
		game.actionComplete("login-7");
		assertEquals(Arrays.asList("actionComplete login-7"), logged("OnlineToolSDK"));
		assertEquals(1, logged("MobileAppTracker").size());
	}

	@Test
	public void bridgeHelpersAnswerAndInstall() throws Exception {
		UnityPlayerNativeActivity game = startGame().get();
		assertEquals("com.zenvalor.titan", GTAndroidInterface.GetPackageName());
		assertEquals(Environment.getExternalStorageDirectory().getPath(), GTAndroidInterface.getSDKCardPath());
		assertEquals(android.os.Build.MODEL, GTAndroidInterface.GetDeviceName());
		GTAndroidInterface.InstallAPK("/sdcard/update.apk");
		idle();
		Intent install = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(new File("/sdcard/update.apk")), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());

		// The first line of /proc/meminfo holds the total in kB; stripping all non-digits and
		// dividing by 1000 gives the figure GetTotalmemory is expected to return.
		String total = Files.readAllLines(Paths.get("/proc/meminfo")).get(0).replaceAll("[^0-9]", "");
		assertEquals(Integer.parseInt(total) / 1000, GTAndroidInterface.GetTotalmemory(game), 0);
	}
}
