/*
 * Receiver that adds nothing to what it inherits from BaseReceiver.
 */
package com.renlatec.old.mypermissions.core;

import com.renlatec.old.mypermissions.ui.BaseReceiver;

public class MyPermissionsReceiver extends BaseReceiver {
}
