/*
 * Maps between Cursor rows and Type: the inherited Function converts a row, and getValues builds
 * ContentValues from an item.
 */
package com.renlatec.old.mypermissions.managers.storage;

import android.content.ContentValues;
import android.database.Cursor;

import com.renlatec.common.mypermissions.core.interfaces.Function;

public interface DBTypeHandler<Type> extends Function<Cursor, Type> {
	ContentValues getValues(Type item);
}
