/*
 * Base for toolbar menu item renderers: it looks up the MenuItem by id in the given menu, keeps
 * the owning fragment, and holds an enable flag that subclasses check before acting on taps.
 */
package com.renlatec.old.mypermissions.v4.ui.sideMenu;

import android.view.Menu;
import android.view.MenuItem;

import com.renlatec.old.mypermissions.ui.BaseFragment;

public abstract class RendererV4_ToolBar_MenuItem {

    protected final MenuItem item;
    protected final BaseFragment fragment;
    protected boolean enable = true;

    protected RendererV4_ToolBar_MenuItem(final BaseFragment fragment, Menu menu, int menuItemId){
        this.fragment = fragment;
        this.item = menu.findItem(menuItemId);
    }

    public void enable(boolean isEnable){
        this.enable = isEnable;
    }

    public abstract void updateMenuItem();
}
