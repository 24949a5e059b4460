/*
 * Receives an IDataModel's data-changed events and per-index selection changes.
 */
package com.renlatec.old.mypermissions.managers.storage;

public interface IDataModelListener {
	void onDataChanged();
	void onItemStateChanged(int index);
}
