/*
 * Checks that the launcher intent opens UnityPlayerNativeActivity and that its lifecycle reaches
 * the Unity player in order, then that MainActivity inflates its layout with the expected first
 * button.
 */
package com.zenvalor.titan;

import static com.zenvalor.titan.GameTestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.WindowManager;
import android.widget.Button;

import com.crystal.geart3d.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {

	@Test
	public void launcherStartsTheGameAndItsLifecycleDrivesThePlayer() {
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		assertEquals(UnityPlayerNativeActivity.class.getName(), RuntimeEnvironment.getApplication()
				.getPackageManager().getLaunchIntentForPackage(pkg).getComponent().getClassName());

		ActivityController<UnityPlayerNativeActivity> game = GameTestSupport.startGame();
		UnityPlayerNativeActivity activity = game.get();
		// The started activity is published as UnityPlayer.currentActivity, which Helper and other
		// bridge code read.
		assertSame(activity, UnityPlayer.currentActivity);
		assertTrue(shadowOf(activity).getContentView() instanceof UnityPlayer);
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);

		// Pause, focus loss, stop and destroy must log in that order after setup's init and
		// resume; stop adds no entry of its own.
		game.pause().windowFocusChanged(false).stop().destroy();
		assertEquals(Arrays.asList("init gles_mode=1", "resume", "pause", "windowFocusChanged false", "quit"),
				logged("UnityPlayer"));
	}

	@Test
	public void mainActivityOpensItsScreen() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The button id comes from another package's R class, where the layout's resources live.
		Button button1 = activity.findViewById(com.thisisgame.eventcollector.R.id.button1);
		assertNotNull(button1);
		assertEquals("初始化", button1.getText().toString());
	}
}
