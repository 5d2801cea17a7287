/*
 * Stand-in for the Google Play Store's billing service. A store is not rebuilt: this one answers
 * as a store where nothing is paid. In-app billing is supported, every buy ends cancelled by the
 * buyer, it owns nothing, and a consume of a token that it does not own answers that the item is
 * not owned. Only a test's own call to addOwnedPurchase gives it an owned purchase.
 */
package com.android.vending.billing;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class StandInPlayStore extends IInAppBillingService.Stub {

	static final int RESULT_OK = 0;
	static final int RESULT_USER_CANCELED = 1;
	static final int RESULT_BILLING_UNAVAILABLE = 3;
	static final int RESULT_ITEM_NOT_OWNED = 8;

	private final ArrayList<String> mOwnedTokens = new ArrayList<String>();
	private final ArrayList<String> mOwnedData = new ArrayList<String>();
	private final ArrayList<String> mOwnedSignatures = new ArrayList<String>();

	/** Gives the store an owned purchase: its purchase JSON and the signature sent with it. */
	public synchronized void addOwnedPurchase(String purchaseJson, String signature) throws JSONException {
		mOwnedTokens.add(new JSONObject(purchaseJson).getString("purchaseToken"));
		mOwnedData.add(purchaseJson);
		mOwnedSignatures.add(signature);
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 && "inapp".equals(type) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) {
		Bundle answer = new Bundle();
		// No BUY_INTENT; the real service returns one for a buyable SKU.
		answer.putInt("RESPONSE_CODE", RESULT_USER_CANCELED);
		return answer;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
			String continuationToken) {
		Bundle answer = new Bundle();
		answer.putInt("RESPONSE_CODE", RESULT_OK);
		// Ignores type and continuation token; the real service pages by token.
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(mOwnedData));
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(mOwnedSignatures));
		return answer;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		int i = mOwnedTokens.indexOf(purchaseToken);
		if (i < 0) {
			return RESULT_ITEM_NOT_OWNED;
		}
		mOwnedTokens.remove(i);
		mOwnedData.remove(i);
		mOwnedSignatures.remove(i);
		return RESULT_OK;
	}
}
