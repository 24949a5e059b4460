/*
 * Holds the SQLite schema of the notifications table: one row per notification id, with its type,
 * a count and a last-shown time.
 */
package com.renlatec.old.mypermissions.v4.managers.dbstorage.interfaces;

import com.renlatec.common.mypermissions.core.utils.MapBuilder;

import java.util.Map;

public interface NotificationTable extends MPBaseColumns {

    // Table
    String TableName = "notifications";

    // Columns
    String Column_NotificationId = "notification_id";
    String Column_NotificationType = "type";
    String Column_NotificationCount = "count";
    String Column_LastShown = "last_shown";

    // Create table Query
    String CreateTableQuery = "CREATE TABLE IF NOT EXISTS " + TableName +
            "(" +
            _ID + " INTEGER PRIMARY KEY," +
            Column_NotificationId + " INTEGER(8)," +
            Column_NotificationType + " INTEGER(4)," +
            Column_NotificationCount + " INTEGER(8)," +
            Column_LastShown + " INTEGER(8)," +
            " UNIQUE(" + Column_NotificationId + ")" +
            ")";

    /**
     * Step 3 repeats the CREATE statement; IF NOT EXISTS makes it do nothing where the table
     * already exists and create it where it does not.
     */
    Map<Integer, String[]> Updates = new MapBuilder<Integer, String[]>()
            .putBuilder(0, new String[]{CreateTableQuery})
            .putBuilder(3, new String[]{CreateTableQuery});

}
