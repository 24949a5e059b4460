/*
 * Describes an account by name, type, owning app name and icon. All four values are set once in
 * the constructor and only getters follow, so an instance cannot be changed after creation. The
 * class is Serializable so it can be passed or stored in serialized form.
 */
package com.renlatec.myvault.models;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

public class VaultAccount implements Serializable {

    private String accountName;
    private String accountType;
    private String appName;
    // A Drawable cannot be serialized; a restored account shows no icon.
    private transient Drawable icon;

    public VaultAccount(String accountName, String accountType, String appName, Drawable icon) {
        this.accountName = accountName;
        this.accountType = accountType;
        this.appName = appName;
        this.icon = icon;
    }

    public String getAccountName() {
        return accountName;
    }
    public String getAppName() {
        return appName;
    }
    public String getAccountType() {
        return accountType;
    }
    public Drawable getIcon() {
        return icon;
    }
}
