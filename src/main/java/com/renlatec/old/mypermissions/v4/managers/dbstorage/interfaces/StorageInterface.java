/*
 * Combines all four table interfaces; shared names like TableName must be qualified.
 */
package com.renlatec.old.mypermissions.v4.managers.dbstorage.interfaces;

public interface StorageInterface extends AppsTable, AccountsTable, IconsTable, NotificationTable {

}
