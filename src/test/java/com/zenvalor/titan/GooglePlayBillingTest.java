/*
 * Drives the game's Google Play purchase paths against StandInPlayStore, which
 * PlayStoreRegistration binds in place of the Play Store. Each test registers its store, if any,
 * before startGame, since billing setup binds during start. Alerts, log lines under "cp" and
 * "IabHelper", and an empty "Unity" log show how far a purchase got.
 */
package com.zenvalor.titan;

import static com.zenvalor.titan.GameTestSupport.logged;
import static com.zenvalor.titan.GameTestSupport.startGame;
import static com.zenvalor.titan.GameTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.android.vending.billing.StandInPlayStore;
import com.zenvalor.titan.standin.PlayStoreRegistration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingTest {

	/**
	 * The developerPayload matches the order id that pay sends, and the purchaseToken is what
	 * StandInPlayStore keys an owned purchase on.
	 */
	static final String PURCHASE_JSON = "{\"productId\":\"" + GameGlobalVar.m_SKUS[0]
			+ "\",\"orderId\":\"GPA.1\",\"developerPayload\":\"ORDER-1\",\"purchaseToken\":\"token-1\"}";

	/**
	 * Idles first so that a dialog posted to the main looper exists before the latest one is read.
	 */
	static String latestAlert() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	static void pay(UnityPlayerNativeActivity game) {
		// ORDER-1 is the order id that reaches the store as the developer payload, as the first
		// test asserts.
		game.PayInThirdSDKWithProductid("role", "name", 1, "server", 1, "gems", 6, 1, "ORDER-1", "1", "0", "0", "");
	}

	@Test
	public void payAsksTheStoreForTheSkuAndItsCancelFailsAndRestoresLostOrders() throws Exception {
		final List<String> asked = new ArrayList<String>();
		// Records the sku and payload, then keeps the parent's answer, so the buy still ends
		// cancelled by the buyer.
		PlayStoreRegistration.register(new StandInPlayStore() {
			@Override
			public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload) {
				asked.add(sku + " " + payload);
				return super.getBuyIntent(apiVersion, packageName, sku, type, payload);
			}
		});
		UnityPlayerNativeActivity game = startGame().get();
		pay(game);
		assertEquals(Arrays.asList(GameGlobalVar.m_SKUS[0] + " ORDER-1"), asked);
		assertTrue(latestAlert().startsWith("Error :支付失败"));
		// Restoring lost orders queries inventory on another thread, so the test waits for its log
		// line.
		waitUntil(() -> logged("cp").contains("Query inventory finished"));
	}

	@Test
	public void payWithoutBillingShowsTheSetupFailure() {
		// No store is registered, so the bind reaches no billing service and setup fails at start.
		UnityPlayerNativeActivity game = startGame().get();
		assertTrue(latestAlert().contains("Problem setting up in app billing"));
		pay(game);
		assertEquals("GooglePlay初始化失败 sku=" + GameGlobalVar.m_SKUS[0], latestAlert());
		assertFalse(logged("cp").contains("Query inventory finished"));
	}

	@Test
	public void purchaseResultsReachOnlyTheFlowAndNeedAVerifiedSignature() {
		PlayStoreRegistration.register(new StandInPlayStore());
		UnityPlayerNativeActivity game = startGame().get();
		pay(game);
		// A result under request code 1 is not expected to be handed to the billing helper.
		game.onActivityResult(1, Activity.RESULT_OK, new Intent());
		assertFalse(logged("cp").contains("onActivityResult handle by IABUtil"));

		game.onActivityResult(UnityPlayerNativeActivity.RC_REQUEST, Activity.RESULT_CANCELED, null);
		assertTrue(latestAlert().contains("User canceled"));

		// The signature does not verify, so the flow fails and nothing reaches Unity.
		Intent bought = new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", PURCHASE_JSON).putExtra("INAPP_DATA_SIGNATURE", "c2lnbmF0dXJl");
		game.onActivityResult(UnityPlayerNativeActivity.RC_REQUEST, Activity.RESULT_OK, bought);
		assertTrue(latestAlert().contains("Signature verification failed"));
		assertTrue(logged("Unity").isEmpty());
	}

	@Test
	public void lostOrderWhoseSignatureDoesNotVerifyIsRefused() throws Exception {
		// The inventory query finds this one owned purchase and IabHelper rejects its signature.
		PlayStoreRegistration.register(new StandInPlayStore()).addOwnedPurchase(PURCHASE_JSON, "c2lnbmF0dXJl");
		UnityPlayerNativeActivity game = startGame().get();
		game.processLostOrder();
		waitUntil(() -> logged("cp").contains("Query inventory was successful"));
		assertTrue(logged("IabHelper").toString().contains("verification FAILED"));
		assertTrue(logged("Unity").isEmpty());
	}

	@Test
	public void closingAnOrderFollowsItsCode() {
		PlayStoreRegistration.register(new StandInPlayStore());
		UnityPlayerNativeActivity game = startGame().get();
		game.processOneTransaction("ORDER-1", 3);
		game.processOneTransaction("ORDER-1", 4);
		game.processOneTransaction("ORDER-1", 0);
		// Idles so any work posted to the main looper has run before the log is read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> log = logged("cp");
		// Each of the three codes is expected to leave its own line, checked in any order.
		assertTrue(log.contains("processOneTransaction 非当前角色订单"));
		assertTrue(log.contains("processOneTransaction 订单错误,直接删除"));
		assertTrue(log.contains("purchase==null"));
	}
}
