/*
 * Debug subscription provider whose subscribed state is one boolean flag in app-private
 * SharedPreferences, so it survives restarts. The other getters return fixed placeholder values.
 * The single lazily created instance takes its Context from AppContext when it is constructed.
 * setDebugForceSubscribed writes the flag synchronously and then calls onUpdated so that listeners
 * can re-read isSubscribed.
 */
package com.renlatec.common.subscription.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.renlatec.common.resource.StringModel;
import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.log.MPRLog;

public class DebugSubscriptionProvider extends SubscriptionProvider {
	@SuppressWarnings("FieldCanBeLocal")
	private static final String KEY_DEBUG_FORCE_SUBSCRIBE = "KEY_DEBUG_FORCE_SUBSCRIBE";
	private static final String TAG = "DebugSubscriptionProvider";

	private Context mContext;

	private static final String SHARED_PREFERENCES_NAME = "MY_PRIVACY_SUBSCRIPTION_MANAGER";
	private SubscriptionPlan mPlan;

	private static DebugSubscriptionProvider sInstance;

	/**
	 * Synchronized so that two threads calling this for the first time at once cannot build two
	 * instances.
	 */
	public static synchronized DebugSubscriptionProvider instance () {
		if (sInstance == null) {
			sInstance = new DebugSubscriptionProvider();
		}
		return sInstance;
	}

	@Override
	public boolean isSubscribed() {
		// The preference is read on every call and nothing is cached in a field, so the latest
		// write is always reflected.
		return isDebugForceSubscribed();
	}

	@Override
	public boolean isValidating() {
		return false;
	}

	@Override
	public SubscriptionPlan getPlan () {
		return mPlan;
	}

	public void setPlan (SubscriptionPlan plan) {
		this.mPlan = plan;
	}

	@Override
	public String getAccountEmail() {
		return TAG;
	}

	@Override
	public String getActivationDate() {

		return "01.23.4567";
	}

	@Override
	public String getExpiryDate() {
		return "01.23.4567";
	}

	@Override
	public StringModel getSubscriptionPlanName () {
		return new StringModel(TAG);
	}

	@Override
	public StringModel getProviderDescription() {
		return new StringModel("Debug");
	}

	@Override
	public StringModel getDeferredPlanName() {
		return null;
	}

	public boolean isDebugForceSubscribed () {
		SharedPreferences sharedPrefs = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		return sharedPrefs.getBoolean(KEY_DEBUG_FORCE_SUBSCRIBE, false);
	}

	public void setDebugForceSubscribed (boolean force) {
		MPRLog.d(TAG, "setDebugForceSubscribed() called with: value = [" + force + "]");
		SharedPreferences sharedPrefs = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
		// commit() writes synchronously before onUpdated() runs, so a listener that calls
		// isSubscribed() right away sees the new value.
		sharedPrefs.edit().putBoolean(KEY_DEBUG_FORCE_SUBSCRIBE, force).commit();

		onUpdated();
	}

	/********************************************
	 * Private stuff
	 ********************************************/

	private DebugSubscriptionProvider () {
		// AppContext must be ready before the first instance() call, because every preference read
		// and write goes through this Context.
		mContext = AppContext.get();
	}

}
