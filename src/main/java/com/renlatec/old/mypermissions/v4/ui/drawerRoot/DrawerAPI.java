/*
 * Declares the drawer operations: close, ask whether open, lock closed and unlock.
 */
package com.renlatec.old.mypermissions.v4.ui.drawerRoot;

public interface DrawerAPI {

    public void closeDrawer();

    public boolean isDrawerOpen();

    public void lockDrawer();

    public void unlockDrawer();
}
