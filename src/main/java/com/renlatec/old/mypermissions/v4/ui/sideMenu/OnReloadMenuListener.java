/*
 * Declares one no-argument, no-result callback, reloadMenu, for implementers to act on.
 */
package com.renlatec.old.mypermissions.v4.ui.sideMenu;

public interface OnReloadMenuListener
{
    void reloadMenu();
}
