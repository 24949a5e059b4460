/*
 * Runs the app's version-upgrade steps and keeps two persisted flags about upgrade state.
 * processUpgrade records the new version, then stops on a first install (a stored version of 0).
 * Otherwise it clears cached registration and permission data, tells the mandatory-upgrade
 * notification handler, and runs the version-gated migrations. Both flags are preferences built in
 * init, so init must run before any other method touches them.
 */
package com.renlatec.old.mypermissions.managers;

import android.os.Build;

import com.renlatec.old.mypermissions.managers.gcm.GCM_Manager;
import com.renlatec.old.mypermissions.managers.scriptExecuter.BridgeListenerImpl;
import com.renlatec.old.mypermissions.managers.scriptExecuter.ScriptManager;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.ui.BaseManager;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_AccountQueryBuilder;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;
import com.renlatec.old.mypermissions.v4.managers.notifications.HandlerV4_UpgradeMandatory;
import com.renlatec.old.mypermissions.v4.managers.notifications.V4_NotificationManager;

public class UpgradeManager extends BaseManager {
	
	/**
	 * Set in init; it also owns the inner preference objects created below.
	 */
	private V4_PreferencesManager preferencesManager;
	
	/**
	 * Set when an old install with an MP3 server session is found during upgrade, and cleared only
	 * through onUpgradedFromMp3.
	 */
	private PreferencesManager.BooleanPreference needToUpgradeFromMp3;
	private PreferencesManager.BooleanPreference needUpgradeMandatory;
	
	@Override
	protected void init() {
		preferencesManager = getManager(V4_PreferencesManager.class);
		
		needToUpgradeFromMp3 = preferencesManager.new BooleanPreference("NeedToUpgradeFromMp3", false);
		needUpgradeMandatory = preferencesManager.new BooleanPreference("needUpgradeMandatory", false);
	}
	
	
	/**
	 * The stored version and the mandatory flag change before the first-install check, so every
	 * call updates them. Example: upgrading from 70 runs both migrations, from 100 only the
	 * account cleanup, and from 107 neither, though the cache is still cleared.
	 */
	public void processUpgrade(int currentAppVersion, int nextVersion) {
		sendCrashlyticsLog(String.format("processUpgrade(%d,%d)", currentAppVersion, nextVersion));
		
		// Update App Version
		preferencesManager.appVersion.set(nextVersion);
		needUpgradeMandatory.set(false);
		
		// 0 is appVersion's default, so it means no version was ever stored.
		if (currentAppVersion == 0) {
			preferencesManager.logDebug(" --- First Install ---");
			onFirstInstall();
			return;
		}

		clearCache();
		HandlerV4_UpgradeMandatory handlerMandatory = getManager(V4_NotificationManager.class).getNotificationHandler(HandlerV4_UpgradeMandatory.class);
		handlerMandatory.onAppUpgraded();
		
		upgradeMp3ToMp4(currentAppVersion);
		
		handlePossibleMultipleAccountsEntriesForSameAccount(currentAppVersion);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
		}
	}

	private void onFirstInstall() {
		sendCrashlyticsLog("onFirstInstall()");
	}

	private void clearCache() {
		sendCrashlyticsLog("clearCache()");
		// The registration id and the server flag are cleared before sendRegIdToServer is called.
		preferencesManager.gcmRegistrationId.clear();
		preferencesManager.isGcmRegisteredToServer.clear();
		getManager(GCM_Manager.class).sendRegIdToServer();
		preferencesManager.currentScriptVersion.set(null);
		getManager(PermissionsManager.class).clearCache();
		getManager(PermissionsManager.class).fetchLanguagesTranslations();
	}
	
	// Upgrading from before version 107: removes stored Facebook accounts whose user id
	// isn't numeric and rescans Facebook
	private void handlePossibleMultipleAccountsEntriesForSameAccount(int priorToUpgradeVersion) {
		if (priorToUpgradeVersion >= 107)
			return;

		logInfo("handlePossibleMultipleAccountsEntriesForSameAccount");

		DB_AccountQueryBuilder query = new DB_AccountQueryBuilder();
		query.setServices(ServiceType.Facebook);
		V4_StorageManager storageManager = getManager(V4_StorageManager.class);
		for(DB_Account account : storageManager.getAccounts(query))
		{
			logInfo("FOUND ACCOUNT: "+account);
			// \d+ needs a non-empty, all-digit id: "12345" is kept, while "john.doe" or an empty
			// id is removed.
			if (!account.getUserId().matches("\\d+"))
			{
				storageManager.removeAccounts(account);
			}
		}
		// Runs only after the removals. It scans this service type with an empty listener and an
		// empty unique id.
		getManager(ScriptManager.class).scanServices(new BridgeListenerImpl() { },
			new ScriptManager.DB_AccountUniqueId(ServiceType.Facebook, "")
		);
	}
	
	
	private void upgradeMp3ToMp4(int currentAppVersion) {
		//
		// When updating from old MP3 to MP4 version do the following:
		//
		if (currentAppVersion > 76)
			return;

		sendCrashlyticsLog("upgradeMp3ToMp4(%d)", currentAppVersion);
		
		logDebug(" --- Upgrading Mp3 to Mp4 ---");
		// Only users that had an MP3 server session are upgraded
		String serverSessionId = preferencesManager.new StringPreference("SERVER_SESSION_ID", null, V4_PreferencesManager.PreferencesType.MP3).get();
		if (serverSessionId == null)
		{
			return;
		}
		
		getManager(V4_NotificationManager.class).notifyUpgradeFromMp3();
		setUpgradeFromMp3();
	}
	
	public void onUpgradedFromMp3()
	{
		needToUpgradeFromMp3.set(false);
	}

	public boolean isUpgradeFromMp3()
	{
		// Every read is logged, not only changes.
		boolean status = needToUpgradeFromMp3.get();
		sendCrashlyticsLog("isUpgradeFromMp3:"+status);
		return status;
	}
	
	public void setUpgradeIsMandatory()
	{
		needUpgradeMandatory.set(true);
	}
	
	public void setUpgradeFromMp3() { needToUpgradeFromMp3.set(true); }
	
	public boolean isUpgradeMandatory() {
		// processUpgrade resets this flag to false on every call.
		boolean status = needUpgradeMandatory.get();
		sendCrashlyticsLog("isUpgradeMandatory:"+status);
		return status;
	}
}
