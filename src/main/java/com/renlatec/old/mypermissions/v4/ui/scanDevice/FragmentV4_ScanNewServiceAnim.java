/*
 * Animates the scan of a newly added service account. The arguments carry the service type key,
 * which selects the icon shown, and a user id. scan starts a background thread that polls once a
 * second until scanAccount supplies an account or cancel is called. With an account, it gathers
 * that account's app icon URLs and on the UI thread sets the account photo and passes the URLs to
 * the listener. When cancelled, the fragment removes itself instead. onScanFinished dismisses
 * fragments back to the service picker and shows the toolbar again.
 */
package com.renlatec.old.mypermissions.v4.ui.scanDevice;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.ui.BaseFragment;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;
import com.renlatec.old.mypermissions.v4.ui.servicePicker.FragmentV4_ServicePicker;

import java.util.ArrayList;
import java.util.List;

public class FragmentV4_ScanNewServiceAnim extends FragmentV4_ScanAnim implements ScanningDialogType {
	/**
	 * Both fields are volatile because cancel and scanAccount write them while the polling thread
	 * reads them.
	 */
	private volatile boolean cancelled;
	private volatile DB_Account account;

	public static FragmentV4_ScanNewServiceAnim newInstance(ServiceType serviceType, String userId) {
		FragmentV4_ScanNewServiceAnim fragment = new FragmentV4_ScanNewServiceAnim();
		Bundle args = new Bundle();
		args.putString("Key_ServiceType", serviceType.getKey());
		args.putString("Key_UserId", userId);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void cancel() {
		cancelled = true;
	}

	@Override
	public void scanAccount(DB_Account account) {
		this.account = account;
	}

	@Override
	protected void onViewCreated(View v) {
		super.onViewCreated(v);
		ImageView serviceImage = (ImageView) v.findViewById(R.id.service);
		ServiceType serviceType = ServiceType.getServiceTypeByKey(getArguments().getString("Key_ServiceType"));
		serviceImage.setImageResource(serviceType.getScanAnimIcon());
	}

	@Override
	protected void onScanFinished() {
		// Pops the fragment stack up to the service picker, and the app toolbar is made visible
		// again.
		getActivityFragmentController().dismissUpToFragmentByTag(FragmentV4_ServicePicker.class);
		baseActivity.findViewById(R.id.app_toolbar).setVisibility(View.VISIBLE);
	}

	@Override
	public BaseFragment getFragment() {
		return this;
	}

	@Override
	public void scan(final OnAppsScannedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// wait until an account to scan is set or the scan is cancelled
				while (!cancelled && account == null){
					try {
						// An interrupt is swallowed, and the loop simply checks both fields again.
						Thread.sleep(1000);
					} catch (InterruptedException e) {}
				}
				// If both fields are set by the time the loop ends, cancellation wins and no apps
				// are delivered.
				if(!cancelled) {
					final List<String> retVal = new ArrayList<>();
					// Any app whose icon URL lookup throws is skipped, so the list can be shorter
					// than the account's app count.
					for (DB_App app : getManager(V4_StorageManager.class).getAllAppBy(account)) {
						try {
							retVal.add(app.getIcon().getIconUrl());
						} catch (Exception e) {
						}
					}
					getUI_Handler().post(new Runnable() {
						@Override
						public void run() {
							try {
								// If the account photo fails to load, the apps are still
								// delivered.
								setUserPhoto(account.getIcon().getIconUrl());
							} catch (Exception e){
							}
							listener.onAppsScanned(retVal);
						}
					});
				}
				else{
					getUI_Handler().post(new Runnable() {
						@Override
						public void run() {
							getActivityFragmentController().removeFragment(FragmentV4_ScanNewServiceAnim.this);
						}
					});
				}
			}
		}).start();
	}
}
