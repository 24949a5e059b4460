/*
 * Holds the SQLite schema of the icons table, which stores each icon as base64 text under its URL,
 * with UNIQUE(icon_url) allowing one row per URL.
 */
package com.renlatec.old.mypermissions.v4.managers.dbstorage.interfaces;

import com.renlatec.common.mypermissions.core.utils.MapBuilder;

import java.util.Map;

public interface IconsTable extends MPBaseColumns {


    // Table
    String TableName = "icons";

    // Columns
    String Column_IconUrl = "icon_url";
    String Column_IconBase64 = "icon_base64";

    // Where
    String WhereClause_IconUrl = Column_IconUrl + "=?";

    // Create table Query
    String CreateTableQuery = "CREATE TABLE IF NOT EXISTS " + TableName +
            "(" +
            _ID + " INTEGER PRIMARY KEY," +
            Column_UpdatedAt + " INTEGER(8)," +
            Column_IconUrl + " STRING," +
            Column_IconBase64 + " STRING," +
            " UNIQUE(" + Column_IconUrl + ")" +
            ")";

    /**
     * Only step 0, the CREATE statement, is registered for this table.
     */
    Map<Integer, String[]> Updates = new MapBuilder<Integer, String[]>()
            .putBuilder(0, new String[]{CreateTableQuery});

}
