/*
 * Callback that receives selected DB_App entries as varargs, so it may get any number, zero
 * included.
 */
package com.renlatec.old.mypermissions.ui.v0;

import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;

public interface OnRandomAppsSelectedListener {
    void onRandomAppSelected(DB_App... dbApps);
}
