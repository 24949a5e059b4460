/*
 * Gson model with four string fields, each with a getter and setter. Every field carries @Expose,
 * so it is included even when Gson excludes fields that lack that annotation.
 */
package com.renlatec.old.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Ext {
    @SerializedName("kay")
    @Expose
    private String kay;
    @SerializedName("confirmedEmail")
    @Expose
    private String confirmedEmail;
    @SerializedName("peccary")
    @Expose
    private String peccary;
    /**
     * The JSON key is "otp" while the Java field is secToken, so code reads that value through
     * getSecToken.
     */
    @Expose
    @SerializedName("otp")
    private String secToken;

    public String getKay() {
        return kay;
    }

    public void setKay(String kay) {
        this.kay = kay;
    }

    public String getConfirmedEmail() {
        return confirmedEmail;
    }

    public void setConfirmedEmail(String confirmedEmail) {
        this.confirmedEmail = confirmedEmail;
    }

    public String getPeccary() {
        return peccary;
    }

    public void setPeccary(String peccary) {
        this.peccary = peccary;
    }

    public String getSecToken() {
        return secToken;
    }

    public void setSecToken(String secToken) {
        this.secToken = secToken;
    }
}
