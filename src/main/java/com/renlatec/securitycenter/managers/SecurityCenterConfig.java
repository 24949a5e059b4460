/*
 * Singleton that holds the activity classes to open after a successful password recovery and after
 * a successful user registration. Both stay null until their setters are called. On the first
 * instance() call, the constructor registers the recovery email, brief exit and lock type statuses
 * with RenlaTecStatusManager.
 */
package com.renlatec.securitycenter.managers;

import com.renlatec.common.status.RenlaTecStatusManager;
import com.renlatec.securitycenter.models.status.BiometricLockTypeStatus;
import com.renlatec.securitycenter.models.status.BriefExitStatus;
import com.renlatec.securitycenter.models.status.RecoveryEmailStatus;

public class SecurityCenterConfig {

    private static SecurityCenterConfig sInstance;
    /**
     * Null until setPasswordRecoverySuccessNextActivity is called; callers must handle that.
     */
    private Class mPasswordRecoverySuccessNextActivity;
    private Class mRegisterUserSuccessNextActivity;

    public Class getPasswordRecoverySuccessNextActivity() {
        return mPasswordRecoverySuccessNextActivity;
    }

    public void setPasswordRecoverySuccessNextActivity(Class mPasswordRecoverySuccessNextActivity) {
        this.mPasswordRecoverySuccessNextActivity = mPasswordRecoverySuccessNextActivity;
    }

    public Class getRegisterUserSuccessNextActivity() {
        return mRegisterUserSuccessNextActivity;
    }

    /**
     * Sets the value that getRegisterUserSuccessNextActivity returns, despite the different name.
     */
    public void setRegisterSuccessSuccessNextActivity(Class clazz) {
        this.mRegisterUserSuccessNextActivity = clazz;
    }


    public static synchronized SecurityCenterConfig instance() {
        if (sInstance == null) {
            sInstance = new SecurityCenterConfig();
        }
        return sInstance;
    }

    /**
     * Feature registration happens once per process, and only when something first calls
     * instance().
     */
    private SecurityCenterConfig() {
        RenlaTecStatusManager statusManager = RenlaTecStatusManager.getInstance();
        statusManager.addFeature(RenlaTecStatusManager.Feature.RECOVERY_EMAIL, new RecoveryEmailStatus());
        statusManager.addFeature(RenlaTecStatusManager.Feature.BRIEF_EXIT, new BriefExitStatus());
        statusManager.addFeature(RenlaTecStatusManager.Feature.LOCK_TYPE, new BiometricLockTypeStatus());
    }
}
