package com.renlatec.old.mypermissions.managers;

import android.content.BroadcastReceiver;
import android.content.Intent;

import com.renlatec.common.analytics.attribution.InstallReferrerHelper;
import com.renlatec.common.mypermissions.core.interfaces.InstallationReferred;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.common.mypermissions.core.utils.Tools;
import com.renlatec.old.mypermissions.ui.BaseManager;

import java.util.ArrayList;

/**
 * Hands the Play install referrer, as an INSTALL_REFERRER intent, to the registered receivers and
 * to the managers that want it.
 */
public class InstallReferrerManager extends BaseManager {

	private final ArrayList<Class<? extends BroadcastReceiver>> receivers = new ArrayList<>();

	@Override
	protected void init() {
		InstallReferrerHelper.INSTANCE.getIntentObservable().subscribe(this::onInstallReferred, error -> logError("install referrer", error));
	}

	public final void registerInstallRefererrer(Class<? extends BroadcastReceiver> receiverType) {
		if (!receivers.contains(receiverType)) {
			receivers.add(receiverType);
		}
	}

	private void onInstallReferred(final Intent intent) {
		for (Class<? extends BroadcastReceiver> receiverType : new ArrayList<>(receivers)) {
			try {
				Tools.createNewInstance(receiverType).onReceive(getApplication(), intent);
			} catch (Exception e) {
				logError("Error handing the referrer to " + receiverType.getSimpleName(), e);
			}
		}
		miniCy.processModulesOfType(InstallationReferred.class, new Processor<InstallationReferred>() {
			@Override
			public void process(InstallationReferred module) {
				module.onInstallDetected(getApplication(), intent);
			}
		});
	}
}
