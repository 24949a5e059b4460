/*
 * Holds the SQLite schema of the apps table as string constants: column names, aggregate and
 * where-clause fragments with ? placeholders, a join onto the accounts table, the CREATE statement
 * and upgrade scripts. Each app row points at an accounts row through account_id, and
 * UNIQUE(account_id, app_id) allows one row per app per account. Updates maps a step number to the
 * statements for that step.
 */
package com.renlatec.old.mypermissions.v4.managers.dbstorage.interfaces;

import android.provider.BaseColumns;

import com.renlatec.common.mypermissions.core.utils.MapBuilder;

import java.util.Map;

/**
 * It extends BaseColumns rather than MPBaseColumns, so it has no updated_at column and uses
 * Column_UpdatedEntryAt instead.
 */
public interface AppsTable extends BaseColumns {

    // Table
    String TableName = "apps";

    // Join
    String JoinClause_AppsAndAccounts = "_A LEFT JOIN " + AccountsTable.TableName + " _B on _A." + AppsTable.Column_AccountId + "= _B." + _ID;

    // Columns
    String Column_AccountId = "account_id";
    String Column_InstalledTimestamp = "installed_timestamp";
    String Column_UpdatedEntryAt = "updated_entry_at";
    String Column_StoreDescription = "store_description";
    String Column_PermissionsCategory = "permissions_category";
    String Column_StoreRating = "store_rating";
    String Column_StoreCategory = "store_category";
    String Column_SystemApp = "system_app";
    String Column_IconId = "icon_id";
    String Column_AppId = "app_id";
    String Column_AlternativeApps = "alternative_apps";
    String Column_AlternativeTriggers = "alternative_triggers";
    String Column_AppName = "app_name";
    String Column_Trusted = "is_trusted";
    String Column_Version = "version";
    String Column_Permissions = "permissions";
    String Column_NewPermissions = "new_permissions";
    String Column_NewPermissionsTimestamp = "new_permissions_timestamp";
    String Column_MP_RiskScore = "mp_risk_sort";
    String Column_MP_RiskLevel = "mp_risk_level";
    String Column_NotificationSystemId = "notification_id";

    // Query parameters
    String QueryParam_AllAppsCount = "COUNT(*) AS allApps";
    /**
     * Summing the 0 or 1 trust flag gives the number of trusted apps in the selection.
     */
    String QueryParam_TrustedAppsCount = "SUM(" + Column_Trusted + ") AS trustedApps";

    // Where
    String WhereClause_HasNoNewPermissions = Column_NewPermissions + " IS NULL";
    String WhereClause_HasNewPermissions = Column_NewPermissions + " IS NOT NULL";
    String WhereClause_AccountAndAppId = Column_AccountId + " IN (?) and " + Column_AppId + "=?";
    String WhereClause_AccountAndAppIdAndVersion = Column_AccountId + " IN (?) and " + Column_AppId + "=? and " + Column_Version + "=?";
    /**
     * strftime('%s','now') is the current time in seconds and times 1000 gives milliseconds, so
     * the bound value is a window in milliseconds; binding 86400000 keeps apps installed in the
     * last 24 hours.
     */
    String WhereClause_InstalledInterval = Column_InstalledTimestamp + " > (strftime('%s','now')*1000 - ?)";
    String WhereClause_IsTrusted = Column_Trusted + "=?";
    /**
     * The bound pattern carries the wildcards and quotes, e.g. %"com.example"%.
     */
    String WhereClause_SimilarTrigger = Column_AlternativeTriggers + " LIKE ?";
    String WhereClause_ExistingAlternativeApp = Column_AlternativeApps + " LIKE ?";
    String WhereClause_NewPermissionsInterval = Column_NewPermissionsTimestamp + " > (strftime('%s','now')*1000 - ?)";
    String WhereClause_NotificationSystemId = Column_NotificationSystemId + "=?";

    String WhereClause_AppsByServiceKey = "_B." + AccountsTable.Column_ServiceKey + " IN (?)";
    String AllAppsByAccount_Query = Column_AccountId + " IN (?)";
    /**
     * Bind the same mask twice: a row matches only if every bit of the mask is set. With mask 6,
     * category 7 matches (7 & 6 = 6) but category 4 does not (4 & 6 = 4).
     */
    String AllAppsByPermissionsCategory_Query = "(" + Column_PermissionsCategory + " & ?) == ?";

    // Create table Query
    String CreateTableQuery = "CREATE TABLE IF NOT EXISTS " + TableName +
            "(" +
            _ID + " INTEGER PRIMARY KEY," +
            Column_AccountId + " INTEGER(8)," +
            Column_IconId + " INTEGER(8)," +
            Column_AppId + " TEXT," +
            Column_AppName + " TEXT," +
            Column_Version + " INTEGER(8)," +
            Column_Trusted + " INTEGER(1)," +
            Column_Permissions + " TEXT," +
            Column_NewPermissions + " TEXT," +
            Column_NewPermissionsTimestamp + " INTEGER(8)," +
            Column_PermissionsCategory + " INTEGER(8)," +
            Column_AlternativeApps + " TEXT," +
            Column_MP_RiskScore + " REAL," +
            Column_MP_RiskLevel + " REAL," +
            Column_SystemApp + " INTEGER(1)," +
            Column_StoreCategory + " TEXT," +
            Column_StoreDescription + " TEXT," +
            Column_AlternativeTriggers + " TEXT," +
            Column_StoreRating + " REAL," +
            Column_InstalledTimestamp + " INTEGER(8)," +
            Column_UpdatedEntryAt + " INTEGER(8)," +
            Column_NotificationSystemId + " INTEGER(8)," +
            " UNIQUE(" + Column_AccountId + "," + Column_AppId + ")" +
            ")";

    // Table updates
    String Update001_AddNotificationId = "ALTER TABLE " + TableName + " ADD COLUMN " + Column_NotificationSystemId + " INTEGER(8);";
    String Update006_AddNewPermissionsTimestamp = "ALTER TABLE " + TableName + " ADD COLUMN " + Column_NewPermissionsTimestamp + " INTEGER(8);";

    /**
     * Only steps 0, 1 and 6 have entries here; both later steps add columns that CreateTableQuery
     * already contains.
     */
    Map<Integer, String[]> Updates = new MapBuilder<Integer, String[]>()
            .putBuilder(0, new String[]{CreateTableQuery})
            .putBuilder(1, new String[]{Update001_AddNotificationId})
            .putBuilder(6, new String[]{Update006_AddNewPermissionsTimestamp});

}
