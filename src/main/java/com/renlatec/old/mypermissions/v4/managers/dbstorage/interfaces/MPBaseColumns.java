/*
 * Shared columns: the _ID key, updated_at, and a lookup-by-id where clause.
 */
package com.renlatec.old.mypermissions.v4.managers.dbstorage.interfaces;

import android.provider.BaseColumns;

public interface MPBaseColumns extends BaseColumns {
    String Column_UpdatedAt = "updated_at";
    String WhereClause_ItemById = _ID + " IN (?)";
}
