/*
 * Base class for rows in a list that mixes headers and items. Each subclass reports TYPE_HEADER
 * (0) or TYPE_ITEM (1) through getType, and every row carries a selected flag and a flag marking
 * whether it should be left out of multiple selection. Both flags start false.
 */
package com.renlatec.myvault.models;

public abstract class VaultListItem {
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_HEADER = 0;

    private boolean isSelected;

    private boolean ignoreMultipleSelection;

    public boolean isIgnoreMultipleSelection() {
        return ignoreMultipleSelection;
    }

    public void setIgnoreMultipleSelection(boolean ignoreMultipleSelection) {
        this.ignoreMultipleSelection = ignoreMultipleSelection;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public abstract int getType();

}
