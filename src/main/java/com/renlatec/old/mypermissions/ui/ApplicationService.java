/*
 * Long-running Android service that tells listeners about its own lifecycle and, on each start,
 * posts the background-scan notification. Lifecycle states go out through the TaskSchedulerManager
 * to every ServiceLifecycleListener. Manager lookups, Gson and the logging and event calls are all
 * passed on to the MiniCyBuilder singleton.
 */
package com.renlatec.old.mypermissions.ui;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.google.gson.Gson;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.common.mypermissions.core.interfaces.ServiceLifecycleListener;
import com.renlatec.common.mypermissions.core.utils.Log;
import com.renlatec.old.mypermissions.consts.ServiceLifecycleState;
import com.renlatec.old.mypermissions.interfaces.BL_ManagerDelegator;
import com.renlatec.old.mypermissions.managers.TaskSchedulerManager;
import com.renlatec.old.mypermissions.v4.managers.notifications.HandlerV4_BackgroundScanNotification;
import com.renlatec.old.mypermissions.v4.managers.notifications.V4_NotificationManager;

public final class ApplicationService extends Service implements BL_ManagerDelegator {
	
	/**
	 * Lets clients in the same process that bind to the service reach this instance directly.
	 */
	public class LocalBinder extends Binder {
		
		public ApplicationService getService() {
			return ApplicationService.this;
		}
		
	}

	private String TAG = "Service";

    /**
     * The same binder is returned for every bind, so all clients get the one instance.
     */
    private final IBinder binder = new LocalBinder();
	
	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(this.TAG,"Service created");
        dispatchLifeCycleState(ServiceLifecycleState.ServiceCreated);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		Log.i(TAG,"Received start id " + startId + ": " + intent);
        dispatchLifeCycleState(ServiceLifecycleState.ServiceStarted);

		// Runs on every start command, so each start posts the notification again.
		getManager(V4_NotificationManager.class).getNotificationHandler(HandlerV4_BackgroundScanNotification.class).postNotification(this);

        // We want this service to continue running until it is explicitly
		// stopped, so return sticky.
		return Service.START_STICKY;
	}
	
	/**
	 * Listeners are told about the destroy before the base service tears down.
	 */
	@Override
	public void onDestroy() {
        dispatchLifeCycleState(ServiceLifecycleState.ServiceDestroyed);
		super.onDestroy();
		Log.i(TAG,"Service destroyed");
	}

    /**
     * Wraps the state in a Processor so the scheduler can pass each registered
     * ServiceLifecycleListener to state.process.
     */
    private void dispatchLifeCycleState(final ServiceLifecycleState state) {
        getManager(TaskSchedulerManager.class).dispatchEvent(ServiceLifecycleListener.class, new Processor<ServiceLifecycleListener>() {
            @Override
            public void process(ServiceLifecycleListener listener) {
                state.process(listener);
            }
        });
    }

	@Override
	public IBinder onBind(Intent intent) {
		return this.binder;
	}

	@Override
	public Gson getGson() {
		return MiniCyBuilder.getInstance().getGson();
	}

	@Override
	public void sendView(String s) {
		MiniCyBuilder.getInstance().sendView(s);
	}

	@Override
	public void sendView(String s, Object... objects) {
		MiniCyBuilder.getInstance().sendView(s, objects);
	}

	@Override
	public void sendEvent(String s, String s2, String s3, long l) {
        MiniCyBuilder.getInstance().sendEvent(s, s2, s3, l);
	}

	@Override
	public void sendException(String s, Throwable throwable, boolean b) {
		MiniCyBuilder.getInstance().sendException(s, throwable, b);
	}

	@Override
	public <Type extends BaseManager> Type getManager(Class<Type> aClass) {
		return MiniCyBuilder.getInstance().getManager(aClass);
	}

	@Override
	public void sendCrashlyticsLog(String s) {
		MiniCyBuilder.getInstance().sendCrashlyticsLog(s);
	}

	@Override
	public void sendCrashlyticsLog(String s, Object... objects) {
		MiniCyBuilder.getInstance().sendCrashlyticsLog(s, objects);
	}
}
