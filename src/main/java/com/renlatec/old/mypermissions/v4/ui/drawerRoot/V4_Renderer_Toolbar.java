/*
 * Makes the given Toolbar the activity's support action bar and styles it for each screen. In the
 * RenlaTec app type it always shows the logo on a gradient. Otherwise it shows the screen title on
 * the theme's colour. It also exposes the toolbar and action bar so that the drawer renderer can
 * attach its toggle, and it can open or query the toolbar's overflow menu.
 */
package com.renlatec.old.mypermissions.v4.ui.drawerRoot;

import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.mypermissions.core.R;
import com.renlatec.old.mypermissions.consts.AppTheme;
import com.renlatec.old.mypermissions.consts.ApplicationType;
import com.renlatec.old.mypermissions.ui.BaseActivity;

public class V4_Renderer_Toolbar {

    protected final BaseActivity activity;
    protected final ActionBar actionBar;
    private final Toolbar toolbar;

    public V4_Renderer_Toolbar(BaseActivity activity, final Toolbar toolbar) {
        this.activity = activity;
        this.toolbar = toolbar;
        // setSupportActionBar must run first. Until it does, getSupportActionBar does not return
        // an action bar wrapping this toolbar.
        activity.setSupportActionBar(toolbar);

        actionBar = activity.getSupportActionBar();
        // The up arrow is on by default. The drawer renderer turns it on or off later for each
        // menu state.
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    public void renderToolbar(AppTheme theme, String toolbarTitle) {

        // RenlaTec ignores the theme and the title and shows a logo on a fixed gradient instead.
        if (ApplicationType.getType().isRenlaTec()) {
            actionBar.setTitle("");
            toolbar.setBackgroundResource(R.drawable.renlatec_gradient_red);
            // The logo view is looked up inside the toolbar's own layout and made visible only in
            // this branch.
            ImageView view = (ImageView) toolbar.findViewById(R.id.app_toolbar_logo);
            view.setVisibility(View.VISIBLE);
            view.setImageResource(R.drawable.mypermissions_logo);
        } else {
            actionBar.setTitle(toolbarTitle);
            // themeColor is a colour resource id, resolved here to an ARGB value.
            toolbar.setBackgroundColor(activity.getResources().getColor(theme.themeColor));
        }
    }

    public Toolbar getToolbar() {
        return toolbar;
    }

    public ActionBar getActionBar() {
        return actionBar;
    }

    // =============== Overflow Menu

    public void openOverflowMenu() {
        toolbar.showOverflowMenu();
    }

    public boolean isOverflowMenuOpen() {
        return toolbar.isOverflowMenuShowing();
    }
}
