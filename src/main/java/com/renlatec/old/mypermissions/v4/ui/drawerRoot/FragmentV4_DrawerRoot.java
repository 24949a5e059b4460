/*
 * Hosts the toolbar and navigation drawer at the root of the screen and hands each ToolbarAPI and
 * DrawerAPI call to one of two renderers built over the activity's views. The toolbar renderer is
 * created first because the drawer renderer uses its toolbar and action bar. A toolbar render also
 * sets the drawer's menu state, so the title, colour and navigation button change together. A back
 * press closes an open drawer before any other back handling runs.
 */
package com.renlatec.old.mypermissions.v4.ui.drawerRoot;

import android.content.res.Configuration;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.consts.AppTheme;
import com.renlatec.old.mypermissions.consts.MenuType;
import com.renlatec.old.mypermissions.interfaces.ToolbarAPI;
import com.renlatec.old.mypermissions.ui.BaseFragment;

public class FragmentV4_DrawerRoot extends BaseFragment implements ToolbarAPI, DrawerAPI {

    // === renderers
    private V4_Renderer_Toolbar toolbarRenderer;
    private V4_Renderer_Drawer drawerRenderer;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The toolbar must be built before the drawer renderer, which reads its toolbar and action
        // bar in its constructor.
        toolbarRenderer = new V4_Renderer_Toolbar(baseActivity, (Toolbar) getActivity().findViewById(R.id.app_toolbar));
        drawerRenderer = new V4_Renderer_Drawer(baseActivity, toolbarRenderer, (DrawerLayout) getActivity().findViewById(R.id.drawer_layout));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The drawer toggle must see configuration changes so that its indicator stays in step
        // after a rotation.
        drawerRenderer.onConfigurationChanged(newConfig);
    }

    // =============== ToolbarAPI

    @Override
    public void renderToolbar(AppTheme theme, MenuType state, String title) {
        // The MenuType does not reach the toolbar renderer; it only picks how the drawer renderer
        // sets up the navigation button.
        toolbarRenderer.renderToolbar(theme, title);
        drawerRenderer.renderMenuState(state);
    }

    @Override
    public void openOverflowMenu() {
        toolbarRenderer.openOverflowMenu();
    }

    @Override
    public boolean isOverflowMenuOpen() {
        return toolbarRenderer.isOverflowMenuOpen();
    }

    @Override
    public void closeDrawer() {
        drawerRenderer.closeDrawer();
    }

    // =============== Back Presses

    @Override
    protected boolean onBackPressed() {

        // An open drawer uses up the back press, so the user stays on the current screen.
        // Otherwise the base fragment decides.
        if (isDrawerOpen()) {
            closeDrawer();
            return true;
        }

        return super.onBackPressed();
    }

    // =============== Drawer

    @Override
    public boolean isDrawerOpen() {
        return drawerRenderer.isDrawerOpen();
    }

    @Override
    public void lockDrawer() {
        drawerRenderer.lockDrawer();
    }

    @Override
    public void unlockDrawer() {
        drawerRenderer.unlockDrawer();
    }
}
