/*
 * Drives BillingActivity on Robolectric through its web payment page: the screen loads a trade
 * start page for the product, and the test feeds it page loads and clicks, then checks how the
 * activity finishes. Every ending returns a string array under JBBillingIntent with the trade id
 * and the order id; the done page and the close button give RESULT_OK, while a fail page or a
 * refused order gives RESULT_CANCELED once its dialog is confirmed.
 */
package com.pridera.joybombbilling;

import static com.zenvalor.titan.GameTestSupport.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class BillingActivityTest {

	BillingActivity billing;
	WebView page;

	/** Starts the screen as the game does. */
	void start(String orderid) {
		// pid, userid and orderid are the extras the screen reads; the pid P7 appears again in the
		// trade page url.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), BillingActivity.class)
				.putExtra("pid", "P7").putExtra("userid", "U1").putExtra("orderid", orderid);
		billing = Robolectric.buildActivity(BillingActivity.class, start).setup().get();
	}

	/** Starts the screen and waits for the trade page to load; returns the trade id. */
	String openTrade(String orderid) throws Exception {
		start(orderid);
		page = billing.findViewById(R.id.jbsdk_webview);
		// The page may load after the activity starts, so the test polls until a url is recorded.
		waitUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
		String url = shadowOf(page).getLastLoadedUrl();
		// The url must name game TAN, a trade id of TR and digits, and pid P7; for example
		// tradeid=TR123 yields the trade id TR123.
		assertTrue(url, url.matches("https://member\\.gamepay\\.example/MPay/TradeStart/\\?gameid=TAN&tradeid=TR\\d+&pid=P7"));
		return Uri.parse(url).getQueryParameter("tradeid");
	}

	void assertResult(int resultCode, String... trade) {
		assertTrue(billing.isFinishing());
		assertEquals(resultCode, shadowOf(billing).getResultCode());
		assertArrayEquals(trade, shadowOf(billing).getResultIntent().getStringArrayExtra("JBBillingIntent"));
	}

	static void answerDialog(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the work posted by the click, such as finishing, happen
		// before the result is checked.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theDonePageReturnsTheTrade() throws Exception {
		String tradeId = openTrade("ORDER-9");
		// Hands the page client the done page's url as if it had finished loading.
		shadowOf(page).getWebViewClient().onPageFinished(page, "https://pay.topup.example/PhonePay/Mobile04OK.aspx?A=A");
		assertResult(Activity.RESULT_OK, tradeId, "ORDER-9");
	}

	@Test
	public void theFailPageShowsTheFailureAndItsOkCancels() throws Exception {
		String tradeId = openTrade("ORDER-9");
		shadowOf(page).getWebViewClient().onPageFinished(page, "https://member.gamepay.example/MPay/TradeFail/?tradeid=" + tradeId);
		answerDialog("儲值失敗!請稍後再試!");
		assertResult(Activity.RESULT_CANCELED, tradeId, "ORDER-9");
	}

	@Test
	public void theCloseButtonReturnsTheTrade() throws Exception {
		String tradeId = openTrade("ORDER-9");
		billing.findViewById(R.id.jbsdk_btnClose).performClick();
		assertResult(Activity.RESULT_OK, tradeId, "ORDER-9");
	}

	@Test
	public void anEmptyOrderIsRefusedAndItsOkCancels() throws Exception {
		start("");
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		answerDialog("交易起始失敗,請稍後再試!");
		// With an empty order no trade starts, so both returned strings are empty.
		assertResult(Activity.RESULT_CANCELED, "", "");
	}
}
