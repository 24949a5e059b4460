package com.renlatec.myvault.models;

/**
 * Section header row of a vault list: a title and an optional icon (0 means none).
 */
public class HeaderItem extends VaultListItem {

    private String title;
    private int iconRes;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIconRes() {
        return iconRes;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    @Override
    public int getType() {
        return TYPE_HEADER;
    }
}
