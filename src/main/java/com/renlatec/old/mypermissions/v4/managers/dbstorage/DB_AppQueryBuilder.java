package com.renlatec.old.mypermissions.v4.managers.dbstorage;

import com.renlatec.old.mypermissions.consts.PermissionsCategoryType;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.managers.storage.QueryBuilder;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.interfaces.AccountsTable;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.interfaces.AppsTable;

import java.util.ArrayList;

/**
 * Selects apps, joined with their accounts (alias _A for apps, _B for accounts); an unset field
 * does not filter.
 */
public class DB_AppQueryBuilder extends QueryBuilder {

	private ServiceType[] services;

	private PermissionsCategoryType[] permissionsCategoryTypes;

	private Boolean isLoggedIn;

	private Boolean isTrusted;

	private Boolean hasNewPermissions;

	private long installedInterval = -1;

	private long newPermissionsInterval = -1;

	private boolean orderByRisk;

	private boolean orderByNewest;

	public DB_AppQueryBuilder setServices(ServiceType... services) {
		this.services = services;
		return this;
	}

	public DB_AppQueryBuilder setPermissionsCategoryTypes(PermissionsCategoryType... permissionsCategoryTypes) {
		this.permissionsCategoryTypes = permissionsCategoryTypes;
		return this;
	}

	public DB_AppQueryBuilder setIsLoggedIn(boolean isLoggedIn) {
		this.isLoggedIn = isLoggedIn;
		return this;
	}

	public DB_AppQueryBuilder setIsTrusted(boolean isTrusted) {
		this.isTrusted = isTrusted;
		return this;
	}

	public DB_AppQueryBuilder setHasNewPermissions(boolean hasNewPermissions) {
		this.hasNewPermissions = hasNewPermissions;
		return this;
	}

	public DB_AppQueryBuilder setInstalledInterval(long installedInterval) {
		this.installedInterval = installedInterval;
		return this;
	}

	public DB_AppQueryBuilder setNewPermissionsInterval(long newPermissionsInterval) {
		this.newPermissionsInterval = newPermissionsInterval;
		return this;
	}

	public DB_AppQueryBuilder orderByNormalizedRiskFactor(boolean order) {
		this.orderByRisk = order;
		return this;
	}

	public DB_AppQueryBuilder orderByNewestFirst(boolean order) {
		this.orderByNewest = order;
		return this;
	}

	@Override
	protected void build() {
		if (services != null) {
			ArrayList<String> keys = new ArrayList<String>();
			for (ServiceType service : services) {
				keys.add(service.getKey());
			}
			addInCondition("_B." + AccountsTable.Column_ServiceKey, keys);
		}
		if (permissionsCategoryTypes != null && permissionsCategoryTypes.length > 0) {
			int mask = 0;
			for (PermissionsCategoryType type : permissionsCategoryTypes) {
				mask |= 1 << type.getBitId();
			}
			addCondition(AppsTable.AllAppsByPermissionsCategory_Query, mask, mask);
		}
		if (isLoggedIn != null) {
			addCondition(AccountsTable.WhereClause_LoggedIn, isLoggedIn ? 1 : 0);
		}
		if (isTrusted != null) {
			addCondition(AppsTable.WhereClause_IsTrusted, isTrusted ? 1 : 0);
		}
		if (hasNewPermissions != null) {
			addCondition((hasNewPermissions ? AppsTable.WhereClause_HasNewPermissions : AppsTable.WhereClause_HasNoNewPermissions));
		}
		if (installedInterval >= 0) {
			addCondition(AppsTable.WhereClause_InstalledInterval, installedInterval);
		}
		if (newPermissionsInterval >= 0) {
			addCondition(AppsTable.WhereClause_NewPermissionsInterval, newPermissionsInterval);
		}
		if (orderByNewest) {
			setOrderBy("_A." + AppsTable.Column_InstalledTimestamp + " DESC");
		} else if (orderByRisk) {
			setOrderBy("_A." + AppsTable.Column_MP_RiskScore + " DESC");
		} else {
			setOrderBy("_A." + AppsTable.Column_MP_RiskScore + " DESC, _A." + AppsTable.Column_AppName);
		}
	}
}
