/*
 * Single-method callback interface receiving an Android Context together with an Intent.
 */
package com.renlatec.common.mypermissions.core.interfaces;

import android.content.Context;
import android.content.Intent;

public interface InstallationReferred {
	void onInstallDetected(Context context, Intent intent);
}
