/*
 * Wraps a cursor-backed model of stored apps matching one permissions category and one service,
 * limited to logged-in apps not marked trusted. The query is built once in the constructor;
 * refreshModel reloads it, and listeners added through setDataModelListener hear about its
 * changes.
 */
package com.renlatec.old.mypermissions.v4.ui.dashboard;

import com.renlatec.old.mypermissions.consts.PermissionsCategoryType;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.managers.storage.CursorDataModel;
import com.renlatec.old.mypermissions.managers.storage.IDataModelListener;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_AppQueryBuilder;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.V4_StorageManager;

public class CategoryData
{
	private PermissionsCategoryType type;

	private final CursorDataModel<DB_App> appsByCategory;

	public CategoryData(V4_StorageManager storageManager, ServiceType serviceType, PermissionsCategoryType permissionsCategoryType)
	{
		DB_AppQueryBuilder dbAppQueryBuilder = new DB_AppQueryBuilder();

		// A null category or service leaves that filter off the query; the null category is still
		// kept as the type.
		if (permissionsCategoryType != null)
			dbAppQueryBuilder.setPermissionsCategoryTypes(permissionsCategoryType);

		if (serviceType != null)
			dbAppQueryBuilder.setServices(serviceType);

		dbAppQueryBuilder.setIsLoggedIn(true);
		dbAppQueryBuilder.setIsTrusted(false);

		this.appsByCategory = storageManager.getAppsCursorModel(dbAppQueryBuilder);

		this.type = permissionsCategoryType;
	}

	public void refreshModel()
	{
		appsByCategory.refresh();
	}

	/**
	 * Package-private: only classes in the dashboard package get the model itself.
	 */
	final CursorDataModel<DB_App> getCursorDataModel()
	{
		return appsByCategory;
	}

	public int getAppsCount()
	{
		return appsByCategory.getCount();
	}

	public PermissionsCategoryType getCategoryType()
	{
		return type;
	}

	public void setDataModelListener(IDataModelListener cursorDataModelListener)
	{
		appsByCategory.addListener(cursorDataModelListener);
	}

}
