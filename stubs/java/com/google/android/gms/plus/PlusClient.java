/*
 * Stand-in for Google Play services' Google+ client. No sign-in service is reached: it signs in
 * with the device's Google account (AccountManager, type "com.google"). With one, connect()
 * calls onConnected and the current person is made from the account; with none, connect() calls
 * onConnectionFailed with SIGN_IN_REQUIRED and a resolution that asks the user for an account.
 */
package com.google.android.gms.plus;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.model.people.Person;

public class PlusClient {

	public interface OnAccessRevokedListener {
		void onAccessRevoked(ConnectionResult status);
	}

	public static class Builder {
		private final Context mContext;
		private final GooglePlayServicesClient.ConnectionCallbacks mCallbacks;
		private final GooglePlayServicesClient.OnConnectionFailedListener mFailedListener;

		public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
				GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
			mContext = context;
			mCallbacks = callbacks;
			mFailedListener = failedListener;
		}

		/** The moment types that the app may write; the stand-in writes no moments. */
		public Builder setActions(String... actions) {
			return this;
		}

		public PlusClient build() {
			return new PlusClient(this);
		}
	}

	private final Builder mBuilder;
	private Account mAccount;
	private boolean mConnected;

	private PlusClient(Builder builder) {
		mBuilder = builder;
	}

	public void connect() {
		Account[] accounts = AccountManager.get(mBuilder.mContext).getAccountsByType("com.google");
		if (accounts.length == 0) {
			mConnected = false;
			PendingIntent chooseAccount = PendingIntent.getActivity(mBuilder.mContext, 0,
					AccountManager.newChooseAccountIntent(null, null, new String[] { "com.google" }, false,
							null, null, null, null), 0);
			mBuilder.mFailedListener.onConnectionFailed(
					new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, chooseAccount));
			return;
		}
		mAccount = accounts[0];
		mConnected = true;
		// Called before connect() returns; the real client connects asynchronously and calls back
		// later.
		mBuilder.mCallbacks.onConnected(null);
	}

	public void disconnect() {
		mConnected = false;
	}

	public boolean isConnected() {
		return mConnected;
	}

	/** Connecting finishes within connect(), so the client is never left connecting. */
	public boolean isConnecting() {
		return false;
	}

	public void clearDefaultAccount() {
		mAccount = null;
	}

	public void revokeAccessAndDisconnect(OnAccessRevokedListener listener) {
		mAccount = null;
		disconnect();
		// The listener runs before this returns, unlike the real asynchronous revoke.
		listener.onAccessRevoked(new ConnectionResult(ConnectionResult.SUCCESS, null));
	}

	public Person getCurrentPerson() {
		return mAccount == null ? null : new Person(mAccount.name, mAccount.name);
	}
}
