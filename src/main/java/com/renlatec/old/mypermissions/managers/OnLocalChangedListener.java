package com.renlatec.old.mypermissions.managers;

/**
 * Told when the application's language changed.
 */
public interface OnLocalChangedListener {

	void onLocalChanged();
}
