/*
 * Holds the bundle key that fragments use to pass an app's unique id.
 */
package com.renlatec.old.mypermissions.interfaces;

public interface FragmentsBundleArguments {
	String ARG_APP_UNIQUE_ID = "app_unique_id";
}
