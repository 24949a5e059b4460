package com.renlatec.old.mypermissions.managers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.renlatec.old.mypermissions.ui.BaseManager;

/**
 * Tells whether any activity of the app is started (visible).
 */
public class ForegroundManager extends BaseManager implements Application.ActivityLifecycleCallbacks {

	private int startedActivities;

	@Override
	protected void init() {
		getApplication().registerActivityLifecycleCallbacks(this);
	}

	public final boolean isAppInForeground() {
		return startedActivities > 0;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
		startedActivities++;
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
		if (startedActivities > 0) {
			startedActivities--;
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}
}
