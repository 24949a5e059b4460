/*
 * Receives the event dispatched once an Mp3 upgrade has fully completed.
 */
package com.renlatec.old.mypermissions.v4.ui.upgrade;

public interface OnUpgradeFromMp3CompletedListener {
    public void onUpgradeFromMp3Completed();
}
