package com.aldefen.core.models;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * The app's toolbar as the VPN screens use it. The app hands an implementation to
 * VpnMypManager.init, so the VPN module shows the host app's own toolbar.
 */
public abstract class VpnToolbar {

    /**
     * Sets up the toolbar of the activity's layout.
     *
     * @return the toolbar, or null when the layout has none
     */
    public abstract Toolbar createToolbar(AppCompatActivity activity, boolean isSupportHomeEnabled, String title,
                                          boolean hasMainMenu, View view);

    /**
     * Sets up the toolbar and makes it the activity's action bar.
     *
     * @param shouldBeLogo whether the screen shows the app's logo and a way back home
     * @param title        the title, or null for none
     * @param rightEnd     whether the main menu buttons are shown
     * @param customView   a view shown in the toolbar, or null
     */
    public void showToolbar(AppCompatActivity activity, boolean shouldBeLogo, String title, boolean rightEnd, View customView) {
        Toolbar toolbar = createToolbar(activity, shouldBeLogo, title, rightEnd, customView);
        if (toolbar != null) {
            activity.setSupportActionBar(toolbar);
        }
    }
}
