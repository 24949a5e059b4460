/*
 * Upgrade fragment whose completion always follows straight after the trust step.
 */
package com.renlatec.old.mypermissions.v4.ui.upgrade;

public class FragmentV4_UpgradeFromMp3 extends FragmentV4_BaseUpgradeFromMp3 {

    @Override
    public boolean handleSessionId( Runnable onCompletedRunnable )
    {
        return false;
    }

}
