/*
 * Manager whose init and onAppStarted methods have empty bodies, so creating or notifying it does
 * nothing.
 */
package com.renlatec.old.mypermissions.managers.contemplation;

import com.renlatec.old.mypermissions.ui.BaseManager;

public class ContemplationManager extends BaseManager {
    @Override
    protected void init() {

    }

    public void onAppStarted() {
    }
}
