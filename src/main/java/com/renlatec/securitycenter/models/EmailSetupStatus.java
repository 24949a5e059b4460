package com.renlatec.securitycenter.models;

/**
 * The recovery e-mail as last known: the address (empty when none is set) and whether it was verified.
 */
public class EmailSetupStatus {
    public String mEmail = "";
    public boolean mVerified = false;

    public EmailSetupStatus() {
    }

    public EmailSetupStatus(String email, boolean verified) {
        mEmail = email == null ? "" : email;
        mVerified = verified;
    }

    public boolean isEmailSetupComplete() {
        return !mEmail.isEmpty() && mVerified;
    }

    /** An address is set but not verified yet. */
    public boolean emailNeedsVerification() {
        return !mEmail.isEmpty() && !mVerified;
    }

    @Override
    public String toString() {
        return "EmailSetupStatus{email set=" + !mEmail.isEmpty() + ", verified=" + mVerified + "}";
    }
}
