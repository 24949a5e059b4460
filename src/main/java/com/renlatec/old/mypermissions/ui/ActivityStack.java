package com.renlatec.old.mypermissions.ui;

import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Queues actions for the activity in the foreground, and runs them on the UI handler once one is
 * there.
 */
public final class ActivityStack {

	private final Handler uiHandler;

	private final ArrayList<ActivityStackAction> actions = new ArrayList<ActivityStackAction>();

	private WeakReference<BaseActivity> activityRef = new WeakReference<BaseActivity>(null);

	public ActivityStack(Handler uiHandler) {
		this.uiHandler = uiHandler;
	}

	public final void addItem(ActivityStackAction action) {
		synchronized (actions) {
			actions.add(action);
		}
		uiHandler.post(executor);
	}

	public final BaseActivity getActivity() {
		return activityRef.get();
	}

	public final void setScreen(BaseActivity activity) {
		activityRef = new WeakReference<BaseActivity>(activity);
		if (activity != null) {
			uiHandler.post(executor);
		}
	}

	private final Runnable executor = new Runnable() {
		@Override
		public void run() {
			while (true) {
				BaseActivity activity = getActivity();
				if (activity == null || activity.isFinishing()) {
					return;
				}
				ActivityStackAction action;
				synchronized (actions) {
					if (actions.isEmpty()) {
						return;
					}
					action = actions.remove(0);
				}
				action.execute(activity);
			}
		}
	};
}
