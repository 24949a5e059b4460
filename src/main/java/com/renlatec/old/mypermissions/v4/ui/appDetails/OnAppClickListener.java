/*
 * Callback that receives the stored app the user tapped.
 */
package com.renlatec.old.mypermissions.v4.ui.appDetails;

import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_App;

public interface OnAppClickListener
{
	void onAppClicked(DB_App app);
}
