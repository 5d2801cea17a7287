/*
 * Holds one purchase parsed from the store's JSON and keeps the raw text for toString. optString
 * turns a missing field into an empty string, so only text that is not a JSON object throws.
 */
package com.zenvalor.titan.googlebilling.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One in-app purchase, read from the purchase JSON that Google Play signs.
 */
public class Purchase {
	/**
	 * The unparsed JSON, the same text whose signature IabHelper verified before parsing.
	 */
	String mOriginalJson;
	String mSku;
	String mOrderId;
	String mDeveloperPayload;
	String mToken;

	public Purchase(String jsonPurchaseInfo) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		mSku = o.optString("productId");
		mOrderId = o.optString("orderId");
		mDeveloperPayload = o.optString("developerPayload");
		mToken = o.optString("purchaseToken");
	}

	public String getSku() {
		return mSku;
	}

	public String getOrderId() {
		return mOrderId;
	}

	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	public String getToken() {
		return mToken;
	}

	public String toString() {
		return "Purchase:" + mOriginalJson;
	}
}
