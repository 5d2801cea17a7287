package com.zenvalor.titan.googlebilling.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The owned purchases that a query found, by sku.
 */
public class Inventory {
	/**
	 * Keyed by sku, so a later purchase of the same sku replaces the earlier one.
	 */
	Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

	public boolean hasPurchase(String sku) {
		return mPurchaseMap.containsKey(sku);
	}

	public Purchase getPurchase(String sku) {
		// Null when the query found no purchase of that sku.
		return mPurchaseMap.get(sku);
	}

	void addPurchase(Purchase p) {
		mPurchaseMap.put(p.getSku(), p);
	}
}
