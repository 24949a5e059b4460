package com.renlatec.old.mypermissions.v4.managers.dbstorage;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlatec.common.mypermissions.core.interfaces.Processor;
import com.renlatec.old.mypermissions.consts.ApplicationType;
import com.renlatec.old.mypermissions.consts.PermissionsCategoryType;
import com.renlatec.old.mypermissions.managers.ThreadsManager;
import com.renlatec.old.mypermissions.managers.scriptExecuter.JS_Account;
import com.renlatec.old.mypermissions.managers.scriptExecuter.JS_App;
import com.renlatec.old.mypermissions.managers.scriptExecuter.ScriptManager;
import com.renlatec.old.mypermissions.managers.services.ServiceDescriptor;
import com.renlatec.old.mypermissions.managers.services.ServiceType;
import com.renlatec.old.mypermissions.managers.storage.CursorDataModel;
import com.renlatec.old.mypermissions.managers.storage.QueryBuilder;
import com.renlatec.old.mypermissions.ui.BaseManager;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.interfaces.AccountsTable;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.interfaces.AppsTable;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.interfaces.IconsTable;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.interfaces.MPBaseColumns;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.interfaces.NotificationTable;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The engine's SQLite store (new-mypermissions.db): accounts, the apps they authorised, icons and
 * notification records, on the table contracts in interfaces/.
 */
public class V4_StorageManager extends BaseManager {

	public static final String DatabaseName = "new-mypermissions.db";

	/**
	 * The highest key of the tables' Updates maps.
	 */
	private static final int DatabaseVersion = 6;

	private static final String AppsQuery = "SELECT _A.* FROM " + AppsTable.TableName + " " + AppsTable.JoinClause_AppsAndAccounts;

	public interface IDBMemCache {

		void dropTable();

		void createTable();
	}

	/**
	 * One entry per table, for the debug menu.
	 */
	public enum DBMemCache implements IDBMemCache {
		Accounts(AccountsTable.TableName, AccountsTable.CreateTableQuery),
		Apps(AppsTable.TableName, AppsTable.CreateTableQuery),
		Icons(IconsTable.TableName, IconsTable.CreateTableQuery),
		Notifications(NotificationTable.TableName, NotificationTable.CreateTableQuery);

		private final String tableName;

		private final String createQuery;

		private V4_StorageManager storage;

		DBMemCache(String tableName, String createQuery) {
			this.tableName = tableName;
			this.createQuery = createQuery;
		}

		@Override
		public void dropTable() {
			storage.getDb().execSQL("DROP TABLE IF EXISTS " + tableName);
			storage.clearCaches();
		}

		@Override
		public void createTable() {
			storage.getDb().execSQL(createQuery);
		}
	}

	private final Gson gson = new Gson();

	private final HashMap<Long, DB_Account> accountsCache = new HashMap<Long, DB_Account>();

	private final HashMap<Long, DB_Icon> iconsCache = new HashMap<Long, DB_Icon>();

	private DBHelper helper;

	@Override
	protected void init() {
		helper = new DBHelper();
		for (DBMemCache cache : DBMemCache.values()) {
			cache.storage = this;
		}
	}

	private final class DBHelper extends SQLiteOpenHelper {

		DBHelper() {
			super(getApplication(), DatabaseName, null, DatabaseVersion);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			for (Map<Integer, String[]> updates : allUpdates()) {
				for (String sql : updates.get(0)) {
					db.execSQL(sql);
				}
			}
		}

		/**
		 * Runs, table by table, the statements of every version after the old one, up to the new.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			for (Map<Integer, String[]> updates : allUpdates()) {
				for (Map.Entry<Integer, String[]> entry : new TreeMap<Integer, String[]>(updates).entrySet()) {
					if (entry.getKey() <= oldVersion || entry.getKey() > newVersion) {
						continue;
					}
					for (String sql : entry.getValue()) {
						db.execSQL(sql);
					}
				}
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static Map<Integer, String[]>[] allUpdates() {
		return new Map[]{AccountsTable.Updates, AppsTable.Updates, IconsTable.Updates, NotificationTable.Updates};
	}

	private SQLiteDatabase getDb() {
		return helper.getWritableDatabase();
	}

	private void clearCaches() {
		synchronized (accountsCache) {
			accountsCache.clear();
		}
		synchronized (iconsCache) {
			iconsCache.clear();
		}
	}

	public final Handler debug_getBackgroundHandler() {
		return getManager(ThreadsManager.class).getDefaultHandler("Background");
	}

	public final DBMemCache[] debug_getAllCaches() {
		return DBMemCache.values();
	}

	// <editor-fold desc="Icons">
	private DB_Icon getIcon(long iconDbId) {
		if (iconDbId <= 0) {
			return null;
		}
		synchronized (iconsCache) {
			DB_Icon icon = iconsCache.get(iconDbId);
			if (icon != null) {
				return icon;
			}
		}
		try (Cursor cursor = getDb().query(IconsTable.TableName, null, MPBaseColumns.WhereClause_ItemById, new String[]{String.valueOf(iconDbId)}, null, null, null)) {
			if (!cursor.moveToFirst()) {
				return null;
			}
			DB_Icon icon = new DB_Icon(iconDbId, cursor.getString(cursor.getColumnIndexOrThrow(IconsTable.Column_IconUrl)));
			synchronized (iconsCache) {
				iconsCache.put(iconDbId, icon);
			}
			return icon;
		}
	}

	/**
	 * Returns the row id of the icon of this URL, adding the row when there is none; -1 for no
	 * icon.
	 */
	private long storeIcon(String iconUrl) {
		if (iconUrl == null || iconUrl.length() == 0) {
			return -1;
		}
		SQLiteDatabase db = getDb();
		try (Cursor cursor = db.query(IconsTable.TableName, new String[]{IconsTable._ID}, IconsTable.WhereClause_IconUrl, new String[]{iconUrl}, null, null, null)) {
			if (cursor.moveToFirst()) {
				return cursor.getLong(0);
			}
		}
		ContentValues values = new ContentValues();
		values.put(IconsTable.Column_IconUrl, iconUrl);
		values.put(IconsTable.Column_UpdatedAt, System.currentTimeMillis());
		return db.insert(IconsTable.TableName, null, values);
	}

	private long storeIcon(DB_Icon icon) {
		if (icon == null) {
			return -1;
		}
		long id = storeIcon(icon.getIconUrl());
		icon.setDbId(id);
		return id;
	}
	// </editor-fold>

	// <editor-fold desc="Accounts">
	private DB_Account readAccount(Cursor cursor) {
		DB_Account account = new DB_Account(cursor.getString(cursor.getColumnIndexOrThrow(AccountsTable.Column_UserId)),
				cursor.getString(cursor.getColumnIndexOrThrow(AccountsTable.Column_ServiceKey)));
		account.setDbId(cursor.getLong(cursor.getColumnIndexOrThrow(AccountsTable._ID)));
		account.setNiceName(cursor.getString(cursor.getColumnIndexOrThrow(AccountsTable.Column_NiceName)));
		account.setHasScanned(cursor.getInt(cursor.getColumnIndexOrThrow(AccountsTable.Column_HasScanned)) == 1);
		account.setIsLoggedIn(cursor.getInt(cursor.getColumnIndexOrThrow(AccountsTable.Column_IsLoggedIn)) == 1);
		account.setIcon(getIcon(cursor.getLong(cursor.getColumnIndexOrThrow(AccountsTable.Column_IconDbId))));
		account.setUpdatedAt(cursor.getLong(cursor.getColumnIndexOrThrow(AccountsTable.Column_UpdatedAt)));
		account.setLastPermissionsScanned(cursor.getLong(cursor.getColumnIndexOrThrow(AccountsTable.Column_LastPermissionsScanned)));
		int notificationColumn = cursor.getColumnIndexOrThrow(AccountsTable.Column_NotificationDbId);
		if (!cursor.isNull(notificationColumn)) {
			account.setNotification(getNotificationById(cursor.getLong(notificationColumn)));
		}
		synchronized (accountsCache) {
			accountsCache.put(account.getDbId(), account);
		}
		return account;
	}

	private DB_Account[] queryAccounts(String selection, String[] args) {
		ArrayList<DB_Account> accounts = new ArrayList<DB_Account>();
		try (Cursor cursor = getDb().query(AccountsTable.TableName, null, selection, args, null, null, AccountsTable._ID)) {
			while (cursor.moveToNext()) {
				accounts.add(readAccount(cursor));
			}
		}
		return accounts.toArray(new DB_Account[0]);
	}

	public final DB_Account getAccount(long accountDbId) {
		DB_Account[] accounts = queryAccounts(MPBaseColumns.WhereClause_ItemById, new String[]{String.valueOf(accountDbId)});
		return accounts.length == 0 ? null : accounts[0];
	}

	public final DB_Account getAccount(String userId, String serviceKey) {
		if (userId == null || serviceKey == null) {
			return null;
		}
		DB_Account[] accounts = queryAccounts(AccountsTable.WhereClause_UserIdAndService, new String[]{userId, serviceKey});
		return accounts.length == 0 ? null : accounts[0];
	}

	public final DB_Account getAccount(ScriptManager.DB_AccountUniqueId accountUniqueId) {
		return getAccount(accountUniqueId.userId, accountUniqueId.serviceKey);
	}

	public final DB_Account[] getAccounts(DB_AccountQueryBuilder queryBuilder) {
		String selection = queryBuilder.getSelection();
		return queryAccounts(selection, queryBuilder.getSelectionArgs());
	}

	/**
	 * Stores the account the script reports after a login. An account that the script renamed
	 * (originalUserId) keeps its row and gets the new user id.
	 */
	public final DB_Account insertOrUpdateAccount(JS_Account jsAccount) {
		DB_Account account = getAccount(jsAccount.getUserId(), jsAccount.getServiceKey());
		if (account == null && jsAccount.getOriginalUserId() != null) {
			DB_Account original = getAccount(jsAccount.getOriginalUserId(), jsAccount.getServiceKey());
			if (original != null) {
				ContentValues values = new ContentValues();
				values.put(AccountsTable.Column_UserId, jsAccount.getUserId());
				getDb().update(AccountsTable.TableName, values, MPBaseColumns.WhereClause_ItemById, new String[]{String.valueOf(original.getDbId())});
				account = getAccount(original.getDbId());
			}
		}
		if (account == null) {
			account = new DB_Account(jsAccount.getUserId(), jsAccount.getServiceKey());
		}
		if (jsAccount.getNiceName() != null) {
			account.setNiceName(jsAccount.getNiceName());
		}
		if (jsAccount.getIconUrl() != null) {
			account.setIcon(new DB_Icon(jsAccount.getIconUrl()));
		}
		insertOrUpdateAccountById(account);
		return account;
	}

	public final void insertOrUpdateAccountById(DB_Account... accounts) {
		SQLiteDatabase db = getDb();
		for (DB_Account account : accounts) {
			ContentValues values = new ContentValues();
			values.put(AccountsTable.Column_UserId, account.getUserId());
			values.put(AccountsTable.Column_ServiceKey, account.getServiceKey());
			values.put(AccountsTable.Column_NiceName, account.getNiceName());
			values.put(AccountsTable.Column_HasScanned, account.hasScanned() ? 1 : 0);
			values.put(AccountsTable.Column_IsLoggedIn, account.isLoggedIn() ? 1 : 0);
			values.put(AccountsTable.Column_IconDbId, storeIcon(account.getIcon()));
			long now = System.currentTimeMillis();
			account.setUpdatedAt(now);
			values.put(AccountsTable.Column_UpdatedAt, now);
			values.put(AccountsTable.Column_LastPermissionsScanned, account.getLastPermissionsScanned());
			DB_Notification notification = account.getNotification();
			if (notification != null) {
				if (notification.getDbId() == -1) {
					insertOrUpdateNotifications(notification);
				}
				values.put(AccountsTable.Column_NotificationDbId, notification.getDbId());
			} else {
				values.putNull(AccountsTable.Column_NotificationDbId);
			}
			if (account.getDbId() == -1) {
				DB_Account existing = getAccount(account.getUserId(), account.getServiceKey());
				if (existing != null) {
					account.setDbId(existing.getDbId());
				}
			}
			if (account.getDbId() == -1) {
				account.setDbId(db.insertOrThrow(AccountsTable.TableName, null, values));
			} else {
				db.update(AccountsTable.TableName, values, MPBaseColumns.WhereClause_ItemById, new String[]{String.valueOf(account.getDbId())});
			}
			synchronized (accountsCache) {
				accountsCache.put(account.getDbId(), account);
			}
		}
	}

	/**
	 * Deletes the accounts and the apps they authorised.
	 */
	public final void removeAccounts(DB_Account... accounts) {
		SQLiteDatabase db = getDb();
		for (DB_Account account : accounts) {
			if (account == null || account.getDbId() == -1) {
				continue;
			}
			String[] id = new String[]{String.valueOf(account.getDbId())};
			db.delete(AppsTable.TableName, AppsTable.AllAppsByAccount_Query, id);
			db.delete(AccountsTable.TableName, MPBaseColumns.WhereClause_ItemById, id);
			synchronized (accountsCache) {
				accountsCache.remove(account.getDbId());
			}
		}
	}

	public final CursorDataModel<DB_Account> getAllAccountsDataModel() {
		return getAllAccountsDataModel(new DB_AccountQueryBuilder());
	}

	public final CursorDataModel<DB_Account> getAllAccountsDataModel(DB_AccountQueryBuilder queryBuilder) {
		return new CursorDataModel<DB_Account>(DB_Account.class, getUI_Handler(), debug_getBackgroundHandler(), queryBuilder) {
			@Override
			protected Cursor getCursor(QueryBuilder queryBuilder) {
				String selection = queryBuilder.getSelection();
				return getDb().query(AccountsTable.TableName, null, selection, queryBuilder.getSelectionArgs(), null, null, AccountsTable._ID);
			}

			@Override
			protected DB_Account convert(Cursor cursor) {
				return readAccount(cursor);
			}
		};
	}

	/**
	 * The supported services that have a logged-in account, in the order the app lists them.
	 */
	public final ServiceType[] getLoggedInServices() {
		LinkedHashSet<String> keys = new LinkedHashSet<String>();
		try (Cursor cursor = getDb().query(true, AccountsTable.TableName, new String[]{AccountsTable.Column_ServiceKey}, AccountsTable.WhereClause_LoggedIn,
				new String[]{"1"}, null, null, null, null)) {
			while (cursor.moveToNext()) {
				keys.add(cursor.getString(0));
			}
		}
		ArrayList<ServiceType> services = new ArrayList<ServiceType>();
		for (ServiceType service : ApplicationType.getType().getSupportedServices()) {
			if (keys.contains(service.getKey())) {
				services.add(service);
			}
		}
		return services.toArray(new ServiceType[0]);
	}

	public final List<ServiceDescriptor> getAllServicesForServicePicker() {
		ArrayList<ServiceType> loggedIn = new ArrayList<ServiceType>(java.util.Arrays.asList(getLoggedInServices()));
		ArrayList<ServiceDescriptor> services = new ArrayList<ServiceDescriptor>();
		for (ServiceType service : ApplicationType.getType().getSupportedServices()) {
			services.add(new ServiceDescriptor(service, loggedIn.contains(service)));
		}
		return services;
	}

	public final void getUsedServices(final Processor<ServiceType[]> processor) {
		postOnBackground(new Runnable() {
			@Override
			public void run() {
				processor.process(getLoggedInServices());
			}
		});
	}

	public final void getUnusedServicesForServicePicker(final Processor<ServiceType[]> processor) {
		postOnBackground(new Runnable() {
			@Override
			public void run() {
				ArrayList<ServiceType> unused = new ArrayList<ServiceType>();
				List<ServiceType> used = java.util.Arrays.asList(getLoggedInServices());
				for (ServiceType service : ApplicationType.getType().getSupportedServices()) {
					if (!used.contains(service)) {
						unused.add(service);
					}
				}
				processor.process(unused.toArray(new ServiceType[0]));
			}
		});
	}
	// </editor-fold>

	// <editor-fold desc="Apps">
	private DB_Account getCachedAccount(long accountDbId) {
		synchronized (accountsCache) {
			DB_Account account = accountsCache.get(accountDbId);
			if (account != null) {
				return account;
			}
		}
		return getAccount(accountDbId);
	}

	private <T> T fromJson(String json, Type type) {
		if (json == null) {
			return null;
		}
		return gson.fromJson(json, type);
	}

	private DB_App readApp(Cursor cursor) {
		DB_Account account = getCachedAccount(cursor.getLong(cursor.getColumnIndexOrThrow(AppsTable.Column_AccountId)));
		DB_App app = new DB_App(account, cursor.getString(cursor.getColumnIndexOrThrow(AppsTable.Column_AppId)));
		app.setDbId(cursor.getLong(cursor.getColumnIndexOrThrow(AppsTable._ID)));
		app.setIcon(getIcon(cursor.getLong(cursor.getColumnIndexOrThrow(AppsTable.Column_IconId))));
		app.setName(cursor.getString(cursor.getColumnIndexOrThrow(AppsTable.Column_AppName)));
		app.setVersion(cursor.getInt(cursor.getColumnIndexOrThrow(AppsTable.Column_Version)));
		app.setTrusted(cursor.getInt(cursor.getColumnIndexOrThrow(AppsTable.Column_Trusted)) == 1);
		app.setPermissions(this.<HashMap<String, String[]>>fromJson(cursor.getString(cursor.getColumnIndexOrThrow(AppsTable.Column_Permissions)),
				new TypeToken<HashMap<String, String[]>>() {}.getType()));
		app.setNewPermissions(this.<String[]>fromJson(cursor.getString(cursor.getColumnIndexOrThrow(AppsTable.Column_NewPermissions)), String[].class));
		app.setNewPermissionsTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow(AppsTable.Column_NewPermissionsTimestamp)));
		app.setAlternativeApps(this.<DB_App.AlternativeApp[]>fromJson(cursor.getString(cursor.getColumnIndexOrThrow(AppsTable.Column_AlternativeApps)),
				DB_App.AlternativeApp[].class));
		app.setAlternativeTriggers(this.<String[]>fromJson(cursor.getString(cursor.getColumnIndexOrThrow(AppsTable.Column_AlternativeTriggers)), String[].class));
		app.setNormalizedRiskLevel(cursor.getFloat(cursor.getColumnIndexOrThrow(AppsTable.Column_MP_RiskLevel)));
		app.setSystemApp(cursor.getInt(cursor.getColumnIndexOrThrow(AppsTable.Column_SystemApp)) == 1);
		app.setStoreCategory(cursor.getString(cursor.getColumnIndexOrThrow(AppsTable.Column_StoreCategory)));
		app.setStoreDescription(cursor.getString(cursor.getColumnIndexOrThrow(AppsTable.Column_StoreDescription)));
		app.setStoreRating(cursor.getFloat(cursor.getColumnIndexOrThrow(AppsTable.Column_StoreRating)));
		app.setInstalledTimestamp(cursor.getLong(cursor.getColumnIndexOrThrow(AppsTable.Column_InstalledTimestamp)));
		app.setUpdatedEntryAt(cursor.getLong(cursor.getColumnIndexOrThrow(AppsTable.Column_UpdatedEntryAt)));
		int notificationColumn = cursor.getColumnIndexOrThrow(AppsTable.Column_NotificationSystemId);
		app.setNotificationSystemId(cursor.isNull(notificationColumn) ? -1 : cursor.getShort(notificationColumn));
		return app;
	}

	private DB_App[] queryApps(String selection, String[] args, String orderBy) {
		String sql = AppsQuery + (selection != null ? " WHERE " + selection : "") + (orderBy != null ? " ORDER BY " + orderBy : "");
		ArrayList<DB_App> apps = new ArrayList<DB_App>();
		try (Cursor cursor = getDb().rawQuery(sql, args)) {
			while (cursor.moveToNext()) {
				apps.add(readApp(cursor));
			}
		}
		return apps.toArray(new DB_App[0]);
	}

	private static String[] ids(long... ids) {
		String[] args = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			args[i] = String.valueOf(ids[i]);
		}
		return args;
	}

	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			sb.append(i == 0 ? "?" : ",?");
		}
		return sb.toString();
	}

	public final DB_App getAppBy(long appDbId) {
		DB_App[] apps = queryApps("_A." + MPBaseColumns.WhereClause_ItemById, ids(appDbId), null);
		return apps.length == 0 ? null : apps[0];
	}

	/**
	 * The first stored app of the given row ids, or null when none is stored.
	 */
	public final DB_App getAppBy(long[] appDbIds) {
		DB_App[] apps = getAppsBy(appDbIds);
		return apps.length == 0 ? null : apps[0];
	}

	public final DB_App[] getAppsBy(long[] appDbIds) {
		if (appDbIds == null || appDbIds.length == 0) {
			return new DB_App[0];
		}
		return queryApps("_A." + AppsTable._ID + " IN (" + placeholders(appDbIds.length) + ")", ids(appDbIds), null);
	}

	public final DB_App getAppBy(ScriptManager.DB_AppUniqueId appUniqueId) {
		DB_Account account = getAccount(appUniqueId);
		if (account == null) {
			return null;
		}
		DB_App[] apps = queryApps(AppsTable.WhereClause_AccountAndAppId, new String[]{String.valueOf(account.getDbId()), appUniqueId.appId}, null);
		return apps.length == 0 ? null : apps[0];
	}

	/**
	 * The stored app of this id on the service named by platform; the store region is not kept.
	 */
	public final DB_App getAppBy(String appId, String platform, String region) {
		DB_App[] apps = queryApps(AppsTable.Column_AppId + "=? AND _B." + AccountsTable.Column_ServiceKey + "=?", new String[]{appId, platform}, null);
		return apps.length == 0 ? null : apps[0];
	}

	public final DB_App[] getAllApps() {
		return queryApps(null, null, null);
	}

	public final DB_App[] getAllAppBy(DB_Account account) {
		if (account == null || account.getDbId() == -1) {
			return new DB_App[0];
		}
		return queryApps(AppsTable.AllAppsByAccount_Query, ids(account.getDbId()), null);
	}

	public final DB_App[] getAppsByNotificationSystemId(short notificationSystemId) {
		return queryApps("_A." + AppsTable.WhereClause_NotificationSystemId, new String[]{String.valueOf(notificationSystemId)}, null);
	}

	/**
	 * The apps whose alternative triggers hold the id of the given app.
	 */
	public final DB_App[] getSimilarAppTriggers(DB_App app) {
		return queryApps(AppsTable.WhereClause_SimilarTrigger, new String[]{"%\"" + app.getAppId() + "\"%"}, null);
	}

	/**
	 * Drops the given app from the alternatives of every app that offered it.
	 */
	public final void removeAlternativeAppsFor(String appId) {
		DB_App[] apps = queryApps(AppsTable.WhereClause_ExistingAlternativeApp, new String[]{"%" + appId + "%"}, null);
		ArrayList<DB_App> changed = new ArrayList<DB_App>();
		for (DB_App app : apps) {
			ArrayList<DB_App.AlternativeApp> alternatives = new ArrayList<DB_App.AlternativeApp>();
			for (DB_App.AlternativeApp alternative : app.getAlternativeApps()) {
				if (!appId.equals(alternative.getAppId())) {
					alternatives.add(alternative);
				}
			}
			if (alternatives.size() != app.getAlternativeApps().length) {
				app.setAlternativeApps(alternatives.toArray(new DB_App.AlternativeApp[0]));
				changed.add(app);
			}
		}
		insertOrUpdateApps(changed.toArray(new DB_App[0]));
	}

	public final void setAppInstallTimeStamp(DB_App app) {
		app.setInstalledTimestamp(System.currentTimeMillis());
		insertOrUpdateApps(app);
	}

	public final void addAlternativeTrigger(DB_App app, String alternativeAppId) {
		app.addAlternativeTrigger(alternativeAppId);
		insertOrUpdateApps(app);
	}

	public final void trustApps(DB_App... apps) {
		setTrusted(true, apps);
	}

	public final void distrustApps(DB_App... apps) {
		setTrusted(false, apps);
	}

	private void setTrusted(boolean trusted, DB_App... apps) {
		for (DB_App app : apps) {
			app.setTrusted(trusted);
		}
		insertOrUpdateApps(apps);
	}

	private static int permissionsCategories(HashMap<String, String[]> permissions) {
		int mask = 0;
		if (permissions == null) {
			return mask;
		}
		for (String key : permissions.keySet()) {
			PermissionsCategoryType type = PermissionsCategoryType.getGroupType(key);
			if (type.key.equals(key)) {
				mask |= 1 << type.getBitId();
			}
		}
		return mask;
	}

	public final void insertOrUpdateApps(DB_App... apps) {
		SQLiteDatabase db = getDb();
		db.beginTransaction();
		try {
			for (DB_App app : apps) {
				ContentValues values = new ContentValues();
				values.put(AppsTable.Column_AccountId, app.getAccount().getDbId());
				values.put(AppsTable.Column_IconId, storeIcon(app.getIcon()));
				values.put(AppsTable.Column_AppId, app.getAppId());
				values.put(AppsTable.Column_AppName, app.getName());
				values.put(AppsTable.Column_Version, app.getVersion());
				values.put(AppsTable.Column_Trusted, app.isTrusted() ? 1 : 0);
				values.put(AppsTable.Column_Permissions, app.getPermissions() == null ? null : gson.toJson(app.getPermissions()));
				String[] newPermissions = app.getNewPermissions();
				values.put(AppsTable.Column_NewPermissions, newPermissions == null || newPermissions.length == 0 ? null : gson.toJson(newPermissions));
				values.put(AppsTable.Column_NewPermissionsTimestamp, app.getNewPermissionsTimestamp());
				values.put(AppsTable.Column_PermissionsCategory, permissionsCategories(app.getPermissions()));
				values.put(AppsTable.Column_AlternativeApps, gson.toJson(app.getAlternativeApps()));
				values.put(AppsTable.Column_AlternativeTriggers, gson.toJson(app.getAlternativeTriggers()));
				values.put(AppsTable.Column_MP_RiskScore, app.getNormalizedRiskLevel());
				values.put(AppsTable.Column_MP_RiskLevel, app.getNormalizedRiskLevel());
				values.put(AppsTable.Column_SystemApp, app.isSystemApp() ? 1 : 0);
				values.put(AppsTable.Column_StoreCategory, app.getStoreCategory());
				values.put(AppsTable.Column_StoreDescription, app.getStoreDescription());
				values.put(AppsTable.Column_StoreRating, app.getStoreRating());
				values.put(AppsTable.Column_InstalledTimestamp, app.getInstalledTimestamp());
				values.put(AppsTable.Column_UpdatedEntryAt, app.getUpdatedEntryAt());
				if (app.getNotificationSystemId() == -1) {
					values.putNull(AppsTable.Column_NotificationSystemId);
				} else {
					values.put(AppsTable.Column_NotificationSystemId, app.getNotificationSystemId());
				}
				if (app.getDbId() == -1) {
					app.setDbId(db.insertWithOnConflict(AppsTable.TableName, null, values, SQLiteDatabase.CONFLICT_REPLACE));
				} else {
					db.update(AppsTable.TableName, values, MPBaseColumns.WhereClause_ItemById, ids(app.getDbId()));
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * Stores what the script found: each app is matched to its account's stored row, if any, and
	 * keeps what only the device knows (trust, install time, triggers, notification).
	 */
	public final DB_App[] insertOrUpdateApps(JS_App[] jsApps) {
		ArrayList<DB_App> apps = new ArrayList<DB_App>();
		long now = System.currentTimeMillis();
		for (JS_App jsApp : jsApps) {
			DB_Account account = getAccount(jsApp.getUserId(), jsApp.getServiceKey());
			if (account == null) {
				logWarning("No account for app: " + jsApp + " of " + jsApp.getServiceKey() + "/" + jsApp.getUserId());
				continue;
			}
			DB_App[] existing = queryApps(AppsTable.WhereClause_AccountAndAppId, new String[]{String.valueOf(account.getDbId()), jsApp.getAppId()}, null);
			DB_App app = existing.length > 0 ? existing[0] : new DB_App(account, jsApp.getAppId());
			app.setName(jsApp.getName());
			app.setVersion(jsApp.getVersion());
			String iconUrl = jsApp.getIconUrl();
			app.setIcon(iconUrl == null ? null : new DB_Icon(iconUrl));
			app.setStoreRating(jsApp.getRating());
			app.setStoreDescription(jsApp.getDescription());
			app.setStoreCategory(jsApp.getStoreCategory());
			app.setNormalizedRiskLevel(jsApp.getNormalizedRiskLevel());
			app.setAlternativeApps(jsApp.getAlternatives());
			app.setSystemApp(jsApp.isSystemApp());
			app.setPermissions(jsApp.getPermissions());
			app.setNewPermissions(jsApp.getNewPermissions());
			app.setUpdatedEntryAt(now);
			apps.add(app);
		}
		DB_App[] result = apps.toArray(new DB_App[0]);
		insertOrUpdateApps(result);
		return result;
	}

	public final void removeApps(DB_App... apps) {
		SQLiteDatabase db = getDb();
		for (DB_App app : apps) {
			if (app.getDbId() != -1) {
				db.delete(AppsTable.TableName, MPBaseColumns.WhereClause_ItemById, ids(app.getDbId()));
			}
		}
	}

	public final CursorDataModel<DB_App> getAppsCursorModel(DB_AppQueryBuilder queryBuilder) {
		return new CursorDataModel<DB_App>(DB_App.class, getUI_Handler(), debug_getBackgroundHandler(), queryBuilder) {
			@Override
			protected Cursor getCursor(QueryBuilder queryBuilder) {
				String selection = queryBuilder.getSelection();
				String sql = AppsQuery + (selection != null ? " WHERE " + selection : "") + (queryBuilder.getOrderBy() != null ? " ORDER BY " + queryBuilder.getOrderBy() : "");
				return getDb().rawQuery(sql, queryBuilder.getSelectionArgs());
			}

			@Override
			protected DB_App convert(Cursor cursor) {
				return readApp(cursor);
			}
		};
	}

	/**
	 * One row: the number of apps of the logged-in accounts of these services, and how many of
	 * them are trusted.
	 */
	public final Cursor getProtectionCursor(ServiceType[] services) {
		DB_AppQueryBuilder queryBuilder = new DB_AppQueryBuilder().setServices(services).setIsLoggedIn(true);
		String selection = queryBuilder.getSelection();
		String sql = "SELECT " + AppsTable.QueryParam_AllAppsCount + ", " + AppsTable.QueryParam_TrustedAppsCount + " FROM " + AppsTable.TableName + " "
				+ AppsTable.JoinClause_AppsAndAccounts + (selection != null ? " WHERE " + selection : "");
		return getDb().rawQuery(sql, queryBuilder.getSelectionArgs());
	}
	// </editor-fold>

	// <editor-fold desc="Notifications">
	public final void insertOrUpdateNotifications(DB_Notification notification) {
		ContentValues values = new ContentValues();
		values.put(NotificationTable.Column_NotificationId, notification.getNotificationSystemId());
		values.put(NotificationTable.Column_NotificationType, notification.getType());
		values.put(NotificationTable.Column_NotificationCount, notification.getShownCount());
		values.put(NotificationTable.Column_LastShown, notification.getLastShown());
		SQLiteDatabase db = getDb();
		if (notification.getDbId() == -1) {
			notification.setDbId(db.insertWithOnConflict(NotificationTable.TableName, null, values, SQLiteDatabase.CONFLICT_REPLACE));
		} else {
			db.update(NotificationTable.TableName, values, MPBaseColumns.WhereClause_ItemById, ids(notification.getDbId()));
		}
	}

	public final DB_Notification getNotificationById(long notificationDbId) {
		try (Cursor cursor = getDb().query(NotificationTable.TableName, null, MPBaseColumns.WhereClause_ItemById, ids(notificationDbId), null, null, null)) {
			if (!cursor.moveToFirst()) {
				return null;
			}
			return new DB_Notification(cursor.getLong(cursor.getColumnIndexOrThrow(NotificationTable._ID)),
					cursor.getShort(cursor.getColumnIndexOrThrow(NotificationTable.Column_NotificationId)),
					cursor.getInt(cursor.getColumnIndexOrThrow(NotificationTable.Column_NotificationType)),
					cursor.getInt(cursor.getColumnIndexOrThrow(NotificationTable.Column_NotificationCount)),
					cursor.getLong(cursor.getColumnIndexOrThrow(NotificationTable.Column_LastShown)));
		}
	}

	public final void deleteNotification(DB_Notification notification) {
		if (notification.getDbId() == -1) {
			return;
		}
		getDb().delete(NotificationTable.TableName, MPBaseColumns.WhereClause_ItemById, ids(notification.getDbId()));
		notification.setDbId(-1);
	}
	// </editor-fold>
}
