package com.renlatec.old.mypermissions.v4.managers.dbstorage;

import com.renlatec.old.mypermissions.managers.services.ServiceType;

/**
 * An account of the user on one service (a row of the accounts table).
 */
public class DB_Account {

	private long dbId = -1;

	private final String userId;

	private final String serviceKey;

	private String niceName;

	private boolean hasScanned;

	private boolean isLoggedIn;

	private DB_Icon icon;

	private long updatedAt;

	private long lastPermissionsScanned;

	private DB_Notification notification;

	public DB_Account(String userId, String serviceKey) {
		this.userId = userId;
		this.serviceKey = serviceKey;
	}

	public long getDbId() {
		return dbId;
	}

	void setDbId(long dbId) {
		this.dbId = dbId;
	}

	public String getUserId() {
		return userId;
	}

	public String getServiceKey() {
		return serviceKey;
	}

	public ServiceType getService() {
		return ServiceType.getServiceTypeByKey(serviceKey);
	}

	public String getNiceName() {
		return niceName;
	}

	public void setNiceName(String niceName) {
		this.niceName = niceName;
	}

	public boolean hasScanned() {
		return hasScanned;
	}

	public void setHasScanned(boolean hasScanned) {
		this.hasScanned = hasScanned;
	}

	public boolean isLoggedIn() {
		return isLoggedIn;
	}

	public void setIsLoggedIn(boolean isLoggedIn) {
		this.isLoggedIn = isLoggedIn;
	}

	public DB_Icon getIcon() {
		return icon;
	}

	public void setIcon(DB_Icon icon) {
		this.icon = icon;
	}

	public long getUpdatedAt() {
		return updatedAt;
	}

	void setUpdatedAt(long updatedAt) {
		this.updatedAt = updatedAt;
	}

	public long getLastPermissionsScanned() {
		return lastPermissionsScanned;
	}

	public void setLastPermissionsScanned(long lastPermissionsScanned) {
		this.lastPermissionsScanned = lastPermissionsScanned;
	}

	public DB_Notification getNotification() {
		return notification;
	}

	public void setNotification(DB_Notification notification) {
		this.notification = notification;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof DB_Account)) {
			return false;
		}
		DB_Account other = (DB_Account) o;
		return serviceKey.equals(other.serviceKey) && userId.equals(other.userId);
	}

	@Override
	public int hashCode() {
		return serviceKey.hashCode() * 31 + userId.hashCode();
	}

	@Override
	public String toString() {
		return "[" + dbId + ": " + serviceKey + ", " + userId + (isLoggedIn ? ", logged in" : "") + (hasScanned ? ", scanned" : "") + "]";
	}
}
