/*
 * Attaches an ActionBarDrawerToggle to the start-edge drawer and the toolbar, and switches the
 * toolbar's navigation button between the hamburger, a back arrow and nothing, according to a
 * MenuType. The toggle's own navigation click listener is saved when it is built, so the hamburger
 * mode can restore it after back mode has replaced it. Open, close and lock calls act only on the
 * START gravity drawer.
 */
package com.renlatec.old.mypermissions.v4.ui.drawerRoot;

import android.content.res.Configuration;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.consts.ApplicationType;
import com.renlatec.old.mypermissions.consts.MenuType;
import com.renlatec.old.mypermissions.ui.BaseActivity;

public class V4_Renderer_Drawer implements DrawerAPI {

    private final BaseActivity activity;
    private final V4_Renderer_Toolbar toolbarRenderer;
    private final DrawerLayout drawerLayout;
    private final android.view.View.OnClickListener drawerListener;
    private final ActionBarDrawerToggle drawerToggle;

    public V4_Renderer_Drawer(BaseActivity activity, V4_Renderer_Toolbar toolbarRenderer, DrawerLayout drawerLayout) {
        this.activity = activity;
        this.toolbarRenderer = toolbarRenderer;
        this.drawerLayout = drawerLayout;

        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        // Both accessibility strings are the app name. Each drawer opening is reported as an
        // analytics view.
        this.drawerToggle = new ActionBarDrawerToggle(activity, drawerLayout, toolbarRenderer.getToolbar(), R.string.V4_Text__AppName, R.string.V4_Text__AppName)
        {
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                activity.sendView("/v4/PM/Menu");
            }

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
        };

        // The toggle is also the drawer listener, so its indicator follows the drawer's slide.
        // syncState then draws the indicator for the current open or closed state.
        this.drawerLayout.setDrawerListener(this.drawerToggle);
        // Saves the toggle's default navigation handler, which opens the drawer, so that
        // renderMenuState can put it back after the Back case overrides it.
        this.drawerListener = this.drawerToggle.getToolbarNavigationClickListener();
        this.drawerToggle.syncState();
    }

    /**
     * Applies one navigation mode to the toggle and the action bar. Calls for the same renderer
     * can arrive one after another, so each case sets the indicator and the click listener again
     * rather than assuming the previous state.
     */
    public void renderMenuState(MenuType menuState) {
        // For the RenlaTec app type, Hamburger is handled as Back, so that type never shows the
        // drawer indicator.
        switch (ApplicationType.getType().isRenlaTec() && menuState == MenuType.Hamburger ? MenuType.Back : menuState) {

            // Restores the saved listener so that a tap opens the drawer again after a Back
            // render.
            case Hamburger:
                drawerToggle.setDrawerIndicatorEnabled(true);
                drawerToggle.setToolbarNavigationClickListener(drawerListener);
                break;

            // The indicator is turned off and the up arrow shown. A tap is sent to the activity's
            // back handling instead of the drawer.
            case Back:
                toolbarRenderer.getActionBar().setDisplayHomeAsUpEnabled(true);
                drawerToggle.setDrawerIndicatorEnabled(false);
                drawerToggle.setToolbarNavigationClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        activity.onBackPressed();
                    }
                });
                break;

            case NoHamburger:
                drawerToggle.setDrawerIndicatorEnabled(false);
                toolbarRenderer.getActionBar().setDisplayHomeAsUpEnabled(false);
                break;

            // Only this case locks the drawer closed. None of the other cases unlocks it, so the
            // caller must call unlockDrawer to make it usable again.
            case None:
                drawerToggle.setDrawerIndicatorEnabled(false);
                toolbarRenderer.getActionBar().setDisplayHomeAsUpEnabled(false);
                lockDrawer();
                break;
        }
    }

    public void syncState(){
        drawerToggle.syncState();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    @Override
    public boolean isDrawerOpen() {
        return drawerLayout.isDrawerOpen(GravityCompat.START);
    }

    @Override
    public void lockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    @Override
    public void unlockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }
}
