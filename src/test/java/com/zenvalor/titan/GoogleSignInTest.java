package com.zenvalor.titan;

import static com.zenvalor.titan.GameTestSupport.logged;
import static com.zenvalor.titan.GameTestSupport.startGame;
import static com.zenvalor.titan.GameTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;

import com.mobileapptracker.MobileAppTracker;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GoogleSignInTest {

	/**
	 * Gives the device the account that PlusClient.connect picks; its name is what LoginCallback
	 * carries.
	 */
	static void addGoogleAccount() {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication()))
				.addAccount(new Account("player@example.com", "com.google"));
	}

	@Test
	public void loginWithTheDeviceAccountAndLogout() {
		addGoogleAccount();
		UnityPlayerNativeActivity game = startGame().get();
		game.LoginGoogle();
		assertEquals("twgoogle", game.GetLoginChannel());
		game.LogoutThirdSDK();
		assertEquals("jalvalia", game.GetLoginChannel());
		assertEquals(Arrays.asList("TpMsg.LoginCallback(player@example.com)", "TpMsg.GameLogout()"), logged("Unity"));
	}

	@Test
	public void loginWithoutAnAccountAsksForOneThenConnects() {
		UnityPlayerNativeActivity game = startGame().get();
		game.LoginGoogle();
		// With no account, connect fails with SIGN_IN_REQUIRED and the game starts the
		// account-choosing resolution under request code 1.
		assertEquals(1, shadowOf(game).getLastIntentSenderRequest().requestCode);
		assertTrue(logged("Unity").isEmpty());

		addGoogleAccount();
		// Now that an account exists, the result for request code 1 connects again and the login
		// reaches Unity.
		game.onActivityResult(1, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList("TpMsg.LoginCallback(player@example.com)"), logged("Unity"));
	}

	@Test
	public void logoutAfterTheGamesOwnLoginOrNoneIsAtOnce() {
		UnityPlayerNativeActivity game = startGame().get();
		// With no Google session, each logout sends GameLogout at once, before and after the
		// game's own login.
		game.LogoutThirdSDK();
		game.LoginThirdSDK();
		game.LogoutThirdSDK();
		assertEquals(Arrays.asList("TpMsg.GameLogout()", "TpMsg.GameLogout()"), logged("Unity"));
	}

	@Test
	public void theAdvertisingIdReachesTheTracker() throws Exception {
		startGame();
		// The id is set later on another thread, so each try measures a new session and reads only
		// the latest line.
		waitUntil(() -> {
			MobileAppTracker.getInstance().measureSession();
			List<String> sessions = logged("MobileAppTracker");
			return sessions.get(sessions.size() - 1).contains(
					"google_aid=00000000-0000-0000-0000-000000000000 limit_ad_tracking=true");
		});
	}
}
