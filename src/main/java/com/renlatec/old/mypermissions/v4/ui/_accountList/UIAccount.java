/*
 * Holds an account's name as an int and its account and service icons as bitmaps, exposed through
 * getters only.
 */
package com.renlatec.old.mypermissions.v4.ui._accountList;

import android.graphics.Bitmap;

public class UIAccount {

    private int accountName;
    private Bitmap accountIcon;
    private Bitmap serviceIcon;

    public int getAccountName() {
        return accountName;
    }

    public Bitmap getAccountIcon() {
        return accountIcon;
    }

    public Bitmap getServiceIcon() {
        return serviceIcon;
    }
}
