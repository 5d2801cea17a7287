/*
 * Stand-in for the MobileAppTracker attribution SDK (com.mobileapptracker.MobileAppTracker). No
 * tracking server is reached: the setters keep what they are given, and measureSession logs the
 * session, with the ids that it holds, under the tag "MobileAppTracker".
 */
package com.mobileapptracker;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class MobileAppTracker {

	private static MobileAppTracker sInstance;

	private final String mAdvertiserId;
	private final String mConversionKey;
	private String mGoogleAdvertisingId;
	private boolean mLimitAdTracking;
	private String mAndroidId;
	private String mReferralSource;

	private MobileAppTracker(String advertiserId, String conversionKey) {
		mAdvertiserId = advertiserId;
		mConversionKey = conversionKey;
	}

	public static synchronized void init(Context context, String advertiserId, String conversionKey) {
		sInstance = new MobileAppTracker(advertiserId, conversionKey);
	}

	public static synchronized MobileAppTracker getInstance() {
		return sInstance;
	}

	public void setGoogleAdvertisingId(String adId, boolean isLATEnabled) {
		mGoogleAdvertisingId = adId;
		mLimitAdTracking = isLATEnabled;
	}

	public void setAndroidId(String androidId) {
		mAndroidId = androidId;
	}

	public void setReferralSources(Activity activity) {
		mReferralSource = activity.getCallingPackage();
	}

	public void measureSession() {
		Log.i("MobileAppTracker", "session advertiser=" + mAdvertiserId + " key=" + mConversionKey
				+ " google_aid=" + mGoogleAdvertisingId + " limit_ad_tracking=" + mLimitAdTracking
				+ " android_id=" + mAndroidId + " referrer=" + mReferralSource);
	}
}
