/*
 * Tracks installs, updates and removals of other apps from package broadcasts and mirrors them
 * into the Android apps list, then queues a short-delay Android scan. onReceive first drops events
 * it cannot or should not use: Android not supported, no data URI, the app's own package, or no
 * action. It then picks add, update or remove by action. Every handled action falls through to
 * executeScan. Replacing add/remove events and unknown actions return early without a scan.
 */
package com.renlatec.old.mypermissions.managers.apps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.renlatec.old.mypermissions.consts.ApplicationType;
import com.renlatec.old.mypermissions.core.MyPermissionsReceiver;
import com.renlatec.old.mypermissions.managers.TaskSchedulerManager;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.managers.taskManager.AndroidBaseScanTask;
import com.renlatec.old.mypermissions.v4.managers.V4_AndroidAppsManager;

public class NativeAppsReceiver extends MyPermissionsReceiver
{
	public static final int ANDROID_SCAN_DELAYED_TIME = 5 * 1000;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		super.onReceive(context, intent);

		if(!ApplicationType.getType().isServiceSupported(ServiceType.Android))
		{
			logDebug("Android apps not supported, skipping");
			return;
		}

		Uri    uri         = intent.getData();
		String action      = intent.getAction();
		String packageName = null;

		if(uri == null)
		{
			return;
		}

		// The data URI has the form "package:<name>", so "package:com.example.app" becomes
		// "com.example.app".
		packageName = uri.toString().replace("package:", "");

		boolean dataRemoved = intent.getBooleanExtra("android.intent.extra.DATA_REMOVED", false);
		boolean replacing   = intent.getBooleanExtra("android.intent.extra.REPLACING", false);

		// Events about this app's own package are dropped, so it never lists or rescans itself.
		if(packageName.equals(context.getPackageName()))
		{
			return;
		}

		if(action == null)
		{
			return;
		}

		logDebug("DataUri: " + uri.toString());
		logDebug("PackageName: " + packageName);
		logDebug("Action: " + action);
		logDebug("DataRemoved: " + dataRemoved);
		logDebug("Replacing: " + replacing);

		switch(action)
		{
			case Intent.ACTION_PACKAGE_ADDED:
			case Intent.ACTION_PACKAGE_FIRST_LAUNCH:
			{
				//ignore replacing
				if(replacing)
				{
					return;
				}

				scheduleApkCrowdSourcingTask();
				getManager(V4_AndroidAppsManager.class).addAppToList(packageName);

				break;
			}
			case Intent.ACTION_PACKAGE_REPLACED:
			case Intent.ACTION_PACKAGE_RESTARTED:
			case Intent.ACTION_PACKAGE_CHANGED:
			case Intent.ACTION_PACKAGE_VERIFIED:
			{
				getManager(V4_AndroidAppsManager.class).updateAppOnList(packageName);
				scheduleApkCrowdSourcingTask();

				break;
			}
			case Intent.ACTION_PACKAGE_FULLY_REMOVED:
			case Intent.ACTION_PACKAGE_REMOVED:
			{
				//ignore replacing
				if(replacing)
				{
					return;
				}

				getManager(V4_AndroidAppsManager.class).removeAppFromList(packageName);

				break;
			}
			default:
			{
				return;
			}
		}

		// Reached only after one of the handled cases above.
		executeScan(100);
	}

	private void scheduleApkCrowdSourcingTask() {}

	/**
	 * Cancels before adding, so repeated package events delay one pending scan rather than
	 * stacking several, insofar as the scheduler matches the fresh instance to a queued one.
	 */
	private void executeScan(int delayMillis)
	{
		AndroidBaseScanTask androidBaseScanTask = new AndroidBaseScanTask();
		getManager(TaskSchedulerManager.class).cancelTask(androidBaseScanTask);
		getManager(TaskSchedulerManager.class).addTask(androidBaseScanTask, delayMillis);
	}
}
