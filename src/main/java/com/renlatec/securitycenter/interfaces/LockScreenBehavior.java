/*
 * Lets a component report which of four lock-screen behaviors applies to it.
 */
package com.renlatec.securitycenter.interfaces;

public interface LockScreenBehavior {
    BehaviorType getLockScreenBehavior();

    enum BehaviorType {
        NORMAL,
        IGNORE,
        POSTPONE,
        FINISH_AND_POSTPONE,
    }
}
