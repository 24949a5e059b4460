package com.renlatec.old.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer to a password-reset link check: the secondary token (JSON "otp" inside "ext") that
 * authorises the password renewal.
 */
public class PasswordResetDeeplinkResponse {
    @SerializedName("ext")
    @Expose
    private Ext ext;

    public String getSecToken() {
        return ext == null ? null : ext.getSecToken();
    }
}
