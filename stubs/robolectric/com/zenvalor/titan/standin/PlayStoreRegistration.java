/*
 * Registers the stand-in Play Store (StandInPlayStore) under Robolectric as the service that
 * IabHelper's bind reaches. Without it, the bind reaches no billing service.
 */
package com.zenvalor.titan.standin;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.StandInPlayStore;

import org.robolectric.RuntimeEnvironment;

public class PlayStoreRegistration {

	public static StandInPlayStore register(StandInPlayStore store) {
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		bind.setPackage("com.android.vending");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", StandInPlayStore.class.getName()), store);
		return store;
	}
}
