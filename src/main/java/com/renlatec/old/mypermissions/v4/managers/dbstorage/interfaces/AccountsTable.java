/*
 * Holds the SQLite schema of the accounts table as string constants: column names, where-clause
 * fragments whose ? placeholders the caller binds, the CREATE statement and upgrade scripts. The
 * UNIQUE pair of service key and user id allows one row per user per service. Updates maps a step
 * number to the statements for that step, here steps 0, 1 and 2.
 */
package com.renlatec.old.mypermissions.v4.managers.dbstorage.interfaces;

import com.renlatec.common.mypermissions.core.utils.MapBuilder;

import java.util.Map;

/**
 * Extending MPBaseColumns brings in _ID and Column_UpdatedAt, both used in the CREATE statement.
 */
public interface AccountsTable extends MPBaseColumns {

    // Table
    String TableName = "accounts";

    // Columns
    String Column_NiceName = "nice_name";
    String Column_HasScanned = "has_scanned";
    String Column_IsLoggedIn = "is_logged_in";
    String Column_ServiceKey = "service_key";
    String Column_UserId = "user_id";
    String Column_IconDbId = "user_icon_db_id";
    String Column_LastPermissionsScanned = "last_permissions_scanned";
    String Column_NotificationDbId = "notification_db_id";

    // Where
    String WhereClause_UserIdAndService = Column_UserId + "=? and " + Column_ServiceKey + " IN (?)";
    String WhereClause_HasScanned = Column_HasScanned + "=?";
    String WhereClause_LoggedIn = Column_IsLoggedIn + "=?";
    String WhereClause_ServiceKey = Column_ServiceKey + " IN (?)";

    // Query parameters
    String QueryParam_DistinctServices = "DISTINCT(" + Column_ServiceKey + ") AS services";

    // Create table Query
    String CreateTableQuery = "CREATE TABLE IF NOT EXISTS " + TableName +
            "(" +
            _ID + " INTEGER PRIMARY KEY," +
            Column_NiceName + " TEXT," +
            Column_HasScanned + " INTEGER(1)," +
            Column_IsLoggedIn + " INTEGER(1)," +
            Column_ServiceKey + " TEXT," +
            Column_UserId + " TEXT," +
            Column_IconDbId + " INTEGER(8)," +
            Column_UpdatedAt + " INTEGER(8)," +
            Column_LastPermissionsScanned + " INTEGER(8)," +
            Column_NotificationDbId + " INTEGER(8)," +
            " UNIQUE(" + Column_ServiceKey + "," + Column_UserId + ")" +
            ")";

    // Table updates
    String Update001_AddNotificationId = "ALTER TABLE " + TableName + " ADD COLUMN " + Column_NotificationDbId + " INTEGER(8);";

    // Rebuilds the table through a temporary backup: these columns are copied back, the notification id is left empty
    String Update002_ColumnsToKeep = _ID +
            "," +
            Column_NiceName +
            "," +
            Column_HasScanned +
            "," +
            Column_IsLoggedIn +
            "," +
            Column_ServiceKey +
            "," +
            Column_UserId +
            "," +
            Column_IconDbId +
            "," +
            Column_UpdatedAt +
            "," +
            Column_LastPermissionsScanned;
    /**
     * Runs in order: copy the kept columns to a backup, drop and recreate the table, copy the rows
     * back with null in the last column, then drop the backup. The final INSERT gives no column
     * list, so it relies on CreateTableQuery listing the kept columns first, in the same order,
     * followed by exactly one more column; adding or reordering columns there breaks this step.
     */
    String[] Update002_AddClearColumnTypeBug =
            {
                    "CREATE TEMPORARY TABLE " + TableName + "_backup" + "(" + Update002_ColumnsToKeep + ");",
                    "INSERT INTO " + TableName + "_backup" +
                            " SELECT " +
                            Update002_ColumnsToKeep +
                            " FROM " + TableName + ";",
                    "DROP TABLE " + TableName + ";",
                    CreateTableQuery,
                    "INSERT INTO " + TableName +
                            " SELECT " + Update002_ColumnsToKeep + ",null" +
                            " FROM " + TableName + "_backup;",
                    "DROP TABLE " + TableName + "_backup;"
            };

    Map<Integer, String[]> Updates = new MapBuilder<Integer, String[]>()
            .putBuilder(0, new String[]{CreateTableQuery})
            .putBuilder(1, new String[]{Update001_AddNotificationId})
            .putBuilder(2, Update002_AddClearColumnTypeBug);
}
