package com.zenvalor.titan;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.android.vending.billing.StandInPlayStore;
import com.zenvalor.titan.standin.PlayStoreRegistration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game as Android would, with Robolectric as the device and the stand-ins in place,
 * then plays the Unity side: it calls a few of the activity's bridge methods and prints their
 * answers. The log goes to standard output, so the messages that reach Unity show.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

	@Test
	public void start() throws Exception {
		// Log output goes to standard output, so the messages the activity writes, including those
		// meant for Unity, show in the run.
		ShadowLog.stream = System.out;
		// Registered before the activity is built, so it is in place by the time the activity's
		// setup runs.
		PlayStoreRegistration.register(new StandInPlayStore());
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		System.out.println("Launching " + launch.getComponent().getClassName());
		// The launch intent is null when the manifest declares no launcher, and getComponent then
		// throws. The next line's cast holds only while the launcher is a
		// UnityPlayerNativeActivity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() takes the activity through create, start, resume and visible, as a device would
		// on launch.
		UnityPlayerNativeActivity game = (UnityPlayerNativeActivity) Robolectric.buildActivity(launcher, launch).setup().get();

		System.out.println("GetDeviceName   -> " + game.GetDeviceName());
		System.out.println("getNetWorkType  -> " + game.getNetWorkType());
		System.out.println("GetAppId        -> " + game.GetAppId());
		System.out.println("GetLoginChannel -> " + game.GetLoginChannel());
	}
}
