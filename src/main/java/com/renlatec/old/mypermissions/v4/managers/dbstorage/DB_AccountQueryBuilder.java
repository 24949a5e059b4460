package com.renlatec.old.mypermissions.v4.managers.dbstorage;

import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.managers.storage.QueryBuilder;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.interfaces.AccountsTable;

import java.util.ArrayList;

/**
 * Selects accounts by service and login state; an unset field does not filter.
 */
public class DB_AccountQueryBuilder extends QueryBuilder {

	private ServiceType[] services;

	private Boolean isLoggedIn;

	private Boolean hasScanned;

	public DB_AccountQueryBuilder setServices(ServiceType... services) {
		this.services = services;
		return this;
	}

	public DB_AccountQueryBuilder setIsLoggedIn(boolean isLoggedIn) {
		this.isLoggedIn = isLoggedIn;
		return this;
	}

	public DB_AccountQueryBuilder setHasScanned(boolean hasScanned) {
		this.hasScanned = hasScanned;
		return this;
	}

	@Override
	protected void build() {
		if (services != null) {
			ArrayList<String> keys = new ArrayList<String>();
			for (ServiceType service : services) {
				keys.add(service.getKey());
			}
			addInCondition(AccountsTable.Column_ServiceKey, keys);
		}
		if (isLoggedIn != null) {
			addCondition(AccountsTable.WhereClause_LoggedIn, isLoggedIn ? 1 : 0);
		}
		if (hasScanned != null) {
			addCondition(AccountsTable.WhereClause_HasScanned, hasScanned ? 1 : 0);
		}
	}
}
