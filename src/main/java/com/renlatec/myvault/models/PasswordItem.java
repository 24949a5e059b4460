/*
 * Wraps one stored password entity as a list row, together with the resource id of the icon to
 * show, a recently used flag and an enabled flag. getType returns TYPE_ITEM, so these rows are
 * never headers.
 */
package com.renlatec.myvault.models;

import com.renlatec.myvault.roomDB.Entity.PasswordEntity;

public class PasswordItem extends VaultListItem {

    private PasswordEntity password;
    private int IconResID;
    private boolean isRecentlyUsed;
    /**
     * Starts true, so a new item counts as enabled until setEnabled(false) is called.
     */
    private boolean isEnabled = true;

    public PasswordEntity getPassword() {
        return password;
    }

    public void setPassword(PasswordEntity password) {
        this.password = password;
    }

    public int getIconResID() {
        return IconResID;
    }

    public void setIconResID(int iconResID) {
        IconResID = iconResID;
    }
    public boolean isRecentlyUsed() {
        return isRecentlyUsed;
    }
    public void setRecentlyUsed(boolean recentlyUsed) {
        isRecentlyUsed = recentlyUsed;
    }

    public boolean isEnabled() {
        return isEnabled;
    }

    public void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    @Override
    public int getType() {
        return TYPE_ITEM;
    }
}
