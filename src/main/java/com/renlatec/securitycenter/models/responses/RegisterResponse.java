package com.renlatec.securitycenter.models.responses;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.renlatec.old.models.Ext;

/**
 * The security centre server's view of a user: ids, the recovery e-mail and whether it was confirmed.
 */
public class RegisterResponse {
    @SerializedName("userId")
    @Expose
    public String userId;

    /** The user's token, sent back as the Basic authorization of later requests. */
    @SerializedName("token")
    @Expose
    public String token;

    @SerializedName("email")
    @Expose
    public String email;

    @SerializedName("confirmedEmail")
    @Expose
    public boolean confirmedEmail;

    @SerializedName("ext")
    @Expose
    public Ext ext;
}
