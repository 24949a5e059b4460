/*
 * Defines the app's named preference files and declares its persisted settings as typed preference
 * fields of the PreferencesManager base. Each field pairs a key with a default, and a few name a
 * PreferencesType file of their own. The constructor passes PreferencesType.Default to the base.
 * init makes sure an installation UUID exists and then reads a fixed set of keys between two debug
 * banner lines.
 */
package com.renlatec.old.mypermissions.managers;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.renlatec.old.mypermissions.consts.Environments;
import com.renlatec.old.mypermissions.consts.NotificationPolicy;
import com.renlatec.old.mypermissions.managers.scriptExecuter.JS_App;
import com.renlatec.old.mypermissions.v4.managers.serverApi.ServicesResponseListener;

import java.util.HashMap;
import java.util.UUID;

public class V4_PreferencesManager extends PreferencesManager {

	/**
	 * Maps each preference group to a SharedPreferences file name and mode; every entry uses
	 * MODE_PRIVATE.
	 */
	public enum PreferencesType implements SharedPreferencesType {
		/**
		 * The file UpgradeManager reads for the old server session id.
		 */
		MP3("MyPermissionsPerferences", Context.MODE_PRIVATE),
		Services("Services", Context.MODE_PRIVATE),
		/**
		 * Same file name as Services, so keys of both types land in one file.
		 */
		Tests("Services", Context.MODE_PRIVATE),
		Debug("Debug", Context.MODE_PRIVATE),
		Permissions("Permissions", Context.MODE_PRIVATE),
		Scripts("MyPermissions_ScriptsData", Context.MODE_PRIVATE),
		Default("MyPermissions_Preferences", Context.MODE_PRIVATE),
		Hikari("Hikari", Context.MODE_PRIVATE),
		Naranya("Naranya", Context.MODE_PRIVATE),
		Partner("Partner", Context.MODE_PRIVATE),
		Analytics("Analytics", Context.MODE_PRIVATE),
		ScriptsBugReports("MyPermissions_ScriptsBugsReported", Context.MODE_PRIVATE);

		private String preferencesName;
		private int mode;

		PreferencesType(String name, int mode) {
			preferencesName = name;
			this.mode = mode;
		}

		public String getPreferencesName() {
			return preferencesName;
		}

		public int getMode() {
			return mode;
		}
	};

	/**
	 * The default 0 is what UpgradeManager.processUpgrade treats as a first install.
	 */
	public final IntegerPreference appVersion = new IntegerPreference("KEY_appVersion", 0);
	/**
	 * UpgradeManager sets this to null when clearing the cache.
	 */
	public final StringPreference currentScriptVersion = new StringPreference("KEY_currentScriptsVersion", "");
	public final StringPreference packageName = new StringPreference("KEY_packageName", "");
	public final BooleanPreference userTrackerEnabled = new BooleanPreference("KEY_userTrackerEnabled", true);
	public final BooleanPreference pfrEnabled = new BooleanPreference("KEY_pfrEnabled", false);
	public final BooleanPreference evpnEnabled = new BooleanPreference("KEY_evpnEnabled", false);

	public final LongPreference lastUninstallTriggered = new LongPreference("KEY_lastUninstallTriggered", 0L);

	public final IntegerPreference revokeCounts = new IntegerPreference("KEY_revokeCounts", 0);
	public final BooleanPreference seenRateCard = new BooleanPreference("KEY_seenRateCard", false);

	public final LongPreference installTimestamp = new LongPreference("KEY_installTimestamp", 0L);
	/**
	 * The null default is how createUUID tells that no id was stored yet.
	 */
	public final StringPreference installationUUID = new StringPreference("KEY_installationId", null);

	public final StringPreference userStatsId = new StringPreference("KEY_userStatsId", "");

	public final BooleanPreference debugUseBranchTestMode = new BooleanPreference("KEY_debugUseBranchTestMode", false);
	public final StringPreference customDebugEnvironment = new StringPreference("KEY_customDebugEnvironment", "https://");
	public final StringPreference debugUrlRouteFrom = new StringPreference("KEY_debugUrlRouteFrom", "");
	public final StringPreference debugUrlRouteTo = new StringPreference("KEY_debugUrlRouteTo", "");
	public final StringPreference debugPortRouteFrom = new StringPreference("KEY_debugPortRouteFrom", "");
	public final StringPreference debugPortRouteTo = new StringPreference("KEY_debugPortRouteTo", "");
	public final StringPreference debugUrlSubstituteFrom1 = new StringPreference("KEY_debugUrlSubstituteFrom1", "https://");
	public final StringPreference debugUrlSubstituteTo1 = new StringPreference("KEY_debugUrlSubstituteTo1", "https://");
	public final StringPreference debugUrlSubstituteFrom2 = new StringPreference("KEY_debugUrlSubstituteFrom2", "https://");
	public final StringPreference debugUrlSubstituteTo2 = new StringPreference("KEY_debugUrlSubstituteTo2", "https://");
	public final StringPreference debugUrlSubstituteFrom3 = new StringPreference("KEY_debugUrlSubstituteFrom3", "https://");
	public final StringPreference debugUrlSubstituteTo3 = new StringPreference("KEY_debugUrlSubstituteTo3", "https://");

	public final PreferenceEnum<Environments> currentEnvironment = new PreferenceEnum<Environments>("KEY_currentEnvironment",
			Environments.class, null);

	public final PreferenceEnum<NotificationPolicy> notificationsPolicy = new PreferenceEnum<NotificationPolicy>(
			"KEY_notificationsPolicy", NotificationPolicy.class, NotificationPolicy.AsItHappens);
	public final PreferenceEnum<NotificationPolicy> recommendationPolicy = new PreferenceEnum<NotificationPolicy>(
			"KEY_recommendationPolicy", NotificationPolicy.class, NotificationPolicy.AsItHappens);

	public final BooleanPreference apkCrowdSourcingOptIn = new BooleanPreference("KEY_apkCrowdSourcingOptIn", true);
	public final BooleanPreference liveProtectionNotificationState = new BooleanPreference("KEY_liveProtectionNotificationState", true);

	public final BooleanPreference apkCrowdSourcingState = new BooleanPreference("KEY_apkCrowdSourcingState", true, 86400000L);
	public final BooleanPreference hasScriptsDataCached = new BooleanPreference("KEY_hasScriptsDataCached", false, 60000L);

	public final BooleanPreference shownDashboardBuyDialog = new BooleanPreference("KEY_showDashboardBuyDialog", false);
	public final BooleanPreference shownWhatsNewDialog = new BooleanPreference("KEY_showWhatsNewDialog", false);
	public final BooleanPreference hasShownPrivacyRiskFactorInfo = new BooleanPreference("KEY_hasShownPrivacyRiskFactorInfo", false);

	public final StringPreference bridgeScript = new StringPreference("KEY_bridgeScript", null);

	public final StringPreference countryIsoCode = new StringPreference("KEY_countryIsoCode", null);

	public final StringPreference bridgeScriptUrl = new StringPreference("KEY_scriptBridgeUrl", null);
	public final BooleanPreference scriptNeedsUpdate = new BooleanPreference("KEY_scriptNeedsUpdate", false);

	// Google Cloud Messaging
	public final StringPreference gcmRegistrationId = new StringPreference("KEY_gcmRegistrationId", null);
	public final BooleanPreference debugGCMFlag = new BooleanPreference("KEY_debugGCMFlag", false);
	public final BooleanPreference isGcmRegisteredToServer = new BooleanPreference("KEY_isGcmRegisteredToServer", false);

	/**
	 * Stored as JSON; an empty array is returned when nothing is stored.
	 */
	public final PreferenceJson<JS_App[]> installedAndroidPackages = new PreferenceJson<JS_App[]>("KEY_installedAndroidPackages", JS_App[].class, new JS_App[0]);

	/**
	 * Kept in its own preference file instead of the default one.
	 */
	public final BooleanPreference shouldPerformNaranyaSubscriptionCheck = new BooleanPreference("KEY_NaranyaSubscriptionCheck", true, 3600000L, V4_PreferencesManager.PreferencesType.Naranya);

	// CACHE
	public final PreferenceJson<HashMap<String, ServicesResponseListener.UrlToCache>> permissionsMapping = new PreferenceJson<HashMap<String, ServicesResponseListener.UrlToCache>>("KEY_onlineServicesData", new TypeToken<HashMap<String, ServicesResponseListener.UrlToCache>>() {
	}.getType(), new HashMap<String, ServicesResponseListener.UrlToCache>(), V4_PreferencesManager.PreferencesType.Default);

	public V4_PreferencesManager() {
		super(PreferencesType.Default);
	}

	@Override
	protected void init() {
		// A fixed subset of the fields; the return values of their get calls are discarded.
		PreferenceKey[] preferenceKeys = new PreferenceKey[] { appVersion, currentScriptVersion, packageName, installTimestamp,
			currentEnvironment, notificationsPolicy, recommendationPolicy, apkCrowdSourcingOptIn, liveProtectionNotificationState, apkCrowdSourcingState, hasScriptsDataCached };
		logDebug("+------------------ Preferences List ------------------+");

		// Runs before the reads, so installationUUID already has a value once init returns.
		createUUID();

		for (PreferenceKey key : preferenceKeys) {
			key.get();
		}

		logDebug("+------------------ Preferences List End ------------------+");
	}

	/**
	 * Calls the same path as init; it does nothing when an id is already stored.
	 */
	public void DEBUG_createUUID() {
		createUUID();
	}

	private void createUUID() {
		// Create installation UUID if didn't exist before
		if (installationUUID.get() == null) {
			// A random version-4 UUID in its 36-character text form. It is set only once, so the
			// id stays the same across later init calls.
			String installationId = UUID.randomUUID().toString();
			installationUUID.set(installationId);
		}
	}
}
