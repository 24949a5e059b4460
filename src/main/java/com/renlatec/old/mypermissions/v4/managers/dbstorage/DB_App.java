package com.renlatec.old.mypermissions.v4.managers.dbstorage;

import com.renlatec.old.mypermissions.consts.RiskLevel;
import com.renlatec.old.mypermissions.managers.services.ServiceType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * An app that an account of the user authorised (or an installed app, for the Android service): a
 * row of the apps table.
 */
public class DB_App {

	/**
	 * A safer app the store suggests in place of this one.
	 */
	public static class AlternativeApp {

		protected String appId;

		protected String name;

		protected String iconUrl;

		protected float rating;

		protected float mpNormalizedRiskLevel = -1;

		public AlternativeApp() {
		}

		public String getAppId() {
			return appId;
		}

		public String getName() {
			return name;
		}

		public String getIconUrl() {
			return iconUrl;
		}

		public float getRating() {
			return rating;
		}

		public RiskLevel getRiskLevel() {
			return RiskLevel.getRiskLevel(mpNormalizedRiskLevel);
		}

		/**
		 * Store icon URLs may come without a scheme ("//host/icon.png"); they get https.
		 */
		public void fixIconUrlBug() {
			if (iconUrl != null && iconUrl.startsWith("//")) {
				iconUrl = "https:" + iconUrl;
			}
		}

		@Override
		public boolean equals(Object o) {
			return o instanceof AlternativeApp && appId != null && appId.equals(((AlternativeApp) o).appId);
		}

		@Override
		public int hashCode() {
			return appId == null ? 0 : appId.hashCode();
		}
	}

	private long dbId = -1;

	private DB_Account account;

	private final String appId;

	private String name;

	private int version = -1;

	private boolean trusted;

	private DB_Icon icon;

	private HashMap<String, String[]> permissions;

	private String[] newPermissions;

	private long newPermissionsTimestamp;

	private AlternativeApp[] alternativeApps = new AlternativeApp[0];

	private String[] alternativeTriggers = new String[0];

	private float normalizedRiskLevel = -1;

	private boolean systemApp;

	private String storeCategory;

	private String storeDescription;

	private float storeRating;

	private long installedTimestamp;

	private long updatedEntryAt;

	private short notificationSystemId = -1;

	public DB_App(String appId) {
		this.appId = appId;
	}

	public DB_App(String appId, String name) {
		this.appId = appId;
		this.name = name;
	}

	DB_App(DB_Account account, String appId) {
		this.account = account;
		this.appId = appId;
	}

	public long getDbId() {
		return dbId;
	}

	void setDbId(long dbId) {
		this.dbId = dbId;
	}

	public DB_Account getAccount() {
		return account;
	}

	void setAccount(DB_Account account) {
		this.account = account;
	}

	public ServiceType getService() {
		return account == null ? null : account.getService();
	}

	public String getAppId() {
		return appId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	public boolean isTrusted() {
		return trusted;
	}

	public void setTrusted(boolean trusted) {
		this.trusted = trusted;
	}

	public DB_Icon getIcon() {
		return icon;
	}

	public void setIcon(DB_Icon icon) {
		this.icon = icon;
	}

	public HashMap<String, String[]> getPermissions() {
		return permissions;
	}

	public void setPermissions(HashMap<String, String[]> permissions) {
		this.permissions = permissions;
	}

	public String[] getNewPermissions() {
		return newPermissions;
	}

	public void setNewPermissions(String[] newPermissions) {
		this.newPermissions = newPermissions;
	}

	public long getNewPermissionsTimestamp() {
		return newPermissionsTimestamp;
	}

	public void setNewPermissionsTimestamp(long newPermissionsTimestamp) {
		this.newPermissionsTimestamp = newPermissionsTimestamp;
	}

	public AlternativeApp[] getAlternativeApps() {
		return alternativeApps;
	}

	public void setAlternativeApps(AlternativeApp... alternativeApps) {
		this.alternativeApps = alternativeApps == null ? new AlternativeApp[0] : alternativeApps;
	}

	public String[] getAlternativeTriggers() {
		return alternativeTriggers;
	}

	void setAlternativeTriggers(String[] alternativeTriggers) {
		this.alternativeTriggers = alternativeTriggers == null ? new String[0] : alternativeTriggers;
	}

	/**
	 * Records that the alternative app of the given id was offered in place of this one, so its
	 * installation later points back at this app.
	 */
	public void addAlternativeTrigger(String alternativeAppId) {
		if (Arrays.asList(alternativeTriggers).contains(alternativeAppId)) {
			return;
		}
		ArrayList<String> triggers = new ArrayList<String>(Arrays.asList(alternativeTriggers));
		triggers.add(alternativeAppId);
		alternativeTriggers = triggers.toArray(new String[0]);
	}

	public void removeAlternativeTrigger(String alternativeAppId) {
		ArrayList<String> triggers = new ArrayList<String>(Arrays.asList(alternativeTriggers));
		triggers.remove(alternativeAppId);
		alternativeTriggers = triggers.toArray(new String[0]);
	}

	public float getNormalizedRiskLevel() {
		return normalizedRiskLevel;
	}

	public void setNormalizedRiskLevel(float normalizedRiskLevel) {
		this.normalizedRiskLevel = normalizedRiskLevel;
	}

	public RiskLevel getRiskLevel() {
		return RiskLevel.getRiskLevel(normalizedRiskLevel);
	}

	public boolean isSystemApp() {
		return systemApp;
	}

	public void setSystemApp(boolean systemApp) {
		this.systemApp = systemApp;
	}

	public String getStoreCategory() {
		return storeCategory;
	}

	public void setStoreCategory(String storeCategory) {
		this.storeCategory = storeCategory;
	}

	public String getStoreDescription() {
		return storeDescription;
	}

	public void setStoreDescription(String storeDescription) {
		this.storeDescription = storeDescription;
	}

	public float getStoreRating() {
		return storeRating;
	}

	public void setStoreRating(float storeRating) {
		this.storeRating = storeRating;
	}

	public long getInstalledTimestamp() {
		return installedTimestamp;
	}

	public void setInstalledTimestamp(long installedTimestamp) {
		this.installedTimestamp = installedTimestamp;
	}

	public long getUpdatedEntryAt() {
		return updatedEntryAt;
	}

	void setUpdatedEntryAt(long updatedEntryAt) {
		this.updatedEntryAt = updatedEntryAt;
	}

	public short getNotificationSystemId() {
		return notificationSystemId;
	}

	/**
	 * -1 unlinks the app from any notification.
	 */
	public void setNotificationSystemId(int notificationSystemId) {
		this.notificationSystemId = (short) notificationSystemId;
	}

	/**
	 * Two objects are the same app when they are the same row, or, before they are stored, the
	 * same app id of the same account.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof DB_App)) {
			return false;
		}
		DB_App other = (DB_App) o;
		if (dbId != -1 || other.dbId != -1) {
			return dbId == other.dbId;
		}
		return appId.equals(other.appId) && (account == null ? other.account == null : account.equals(other.account));
	}

	@Override
	public int hashCode() {
		return appId.hashCode();
	}

	@Override
	public String toString() {
		return "[" + dbId + ": " + name + ", " + appId + ", " + (account == null ? "-" : account.getServiceKey()) + ", risk " + normalizedRiskLevel + "]";
	}
}
