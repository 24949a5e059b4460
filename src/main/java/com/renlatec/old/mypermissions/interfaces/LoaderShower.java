/*
 * Single-method callback that turns a loader on or off with a boolean.
 */
package com.renlatec.old.mypermissions.interfaces;

public interface LoaderShower {

	void showLoader(boolean value);
}
