/*
 * Drives the scan animation screen from FragmentV4_ScanAnim for an Android service scan. The base
 * class passes in an OnAppsScannedListener. scan runs ScriptManager.scanServices and, when it
 * completes, hands that listener a shuffled list of launcher package names on the UI thread.
 * onScanFinished refreshes the runtime manager and sends the same OnDeviceScannedListener event as
 * FragmentV4_ScanDevice.
 */
package com.renlatec.old.mypermissions.v4.ui.scanDevice;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.old.mypermissions.managers.apps.V4_RuntimeManager;
import com.renlatec.old.mypermissions.managers.scriptExecuter.BridgeListenerImpl;
import com.renlatec.old.mypermissions.managers.scriptExecuter.ScriptManager;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;

public class FragmentV4_ScanDeviceAnim extends FragmentV4_ScanAnim{

	public static FragmentV4_ScanDeviceAnim newInstance() {
		return new FragmentV4_ScanDeviceAnim();
	}

	@Override
	protected void onScanFinished() {
		// Unlike FragmentV4_ScanDevice, this path schedules no online scan and imposes no
		// ten-second minimum before notifying.
		getManager(V4_RuntimeManager.class).setFilterBy(ServiceType.Android);
		getManager(V4_RuntimeManager.class).updateProtectionLevel();
		postOnUI(new Runnable() {
			@Override
			public void run() {
				dispatchEvent(FragmentV4_ScanDevice.OnDeviceScannedListener.class, new Processor<FragmentV4_ScanDevice.OnDeviceScannedListener>() {
					@Override
					public void process(FragmentV4_ScanDevice.OnDeviceScannedListener listener) {
						listener.onDeviceScanCompleted();
					}
				});
			}
		});
	}

	@Override
	protected void scan(final OnAppsScannedListener listener) {
		getManager(ScriptManager.class).scanServices(new BridgeListenerImpl(){
			@Override
			public void onAccountScanned(DB_Account account) {
				super.onAccountScanned(account);
				logInfo("Android first scan completed");
			}

			@Override
			public void onScanCompleted() {
				Intent intent = new Intent(Intent.ACTION_MAIN, null);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				// The query returns one entry per launcher activity. A package with several
				// launcher activities is therefore added more than once, because the list is not
				// de-duplicated.
				List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, 0);
				final List<String> pkgNames = new ArrayList<>();
				for(ListIterator<ResolveInfo> it=list.listIterator(); it.hasNext();){
					String pkgName = it.next().activityInfo.packageName;
					// Any package whose name contains "mypermissions" is left out of the list.
					if(pkgName.contains("mypermissions")) continue;
					pkgNames.add(pkgName);
				}
				Collections.shuffle(pkgNames);
				// The list is built on the callback's thread, but the listener is invoked through
				// the UI handler.
				getUI_Handler().post(new Runnable() {
					@Override
					public void run() {
						listener.onAppsScanned(pkgNames);
					}
				});
			}

			@Override
			public void onError(Throwable throwable) {
				super.onError(throwable);
				logError("Android first scan error",throwable);
			}
		},new ScriptManager.DB_AccountUniqueId(ServiceType.Android, ""));
	}

}
