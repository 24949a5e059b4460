package com.renlatec.securitycenter.managers;

/**
 * Whether this install finished the security centre setup of onboarding: a lock is set and the
 * vault key is stored under it.
 */
public class UserManager {

    private static UserManager sInstance;

    public static synchronized UserManager instance() {
        if (sInstance == null) {
            sInstance = new UserManager();
        }
        return sInstance;
    }

    public boolean isUserSetupComplete() {
        CryptoManager cryptoManager = CryptoManager.instance();
        return cryptoManager.isLockSet() && cryptoManager.isEncryptionKeySet();
    }

    private UserManager() {
    }
}
