/*
 * LockScreenActivity variant that reports IGNORE as its lock-screen behavior and changes nothing
 * else.
 */
package com.renlatec.securitycenter.views.activities;

import com.renlatec.securitycenter.interfaces.LockScreenBehavior;

public class ExternalAppLockScreenActivity extends LockScreenActivity implements LockScreenBehavior {

    @Override
    public BehaviorType getLockScreenBehavior() {
        return BehaviorType.IGNORE;
    }
}
