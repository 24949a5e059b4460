/*
 * Puts a full-width overlay, 130 dp tall, at the top of the screen, with a title naming the app
 * being edited. The app label is looked up from the package name when FloatingWindow inflates the
 * layout, and show and hide add or remove that one window.
 */
package com.renlatec.old.mypermissions.v4.customViews;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.utils.Tools;

public class AndroidPermissionsFloatingWindow {

    //region Members
    private FloatingWindow top;
    //endregion

    //region Constructor

    public AndroidPermissionsFloatingWindow(Context context, String packageName) {
        // The fixed 130 dp height goes through Tools.dpToPx, and the width is the screen's full x
        // size.
        int topHeight = Tools.dpToPx(context.getResources(), 130);

        top = new FloatingWindow(context, 0, 0, Tools.getScreenSize(context).x, topHeight,
                R.layout.v4_overlay_permissions) {

            @Override
            protected void onViewInflated(View view) {

                // The title stays empty if the package lookup throws, so the text then shows only
                // the prefix and a trailing space.
                String title = "";
                try {
                    PackageManager pm = view.getContext().getPackageManager();
                    ApplicationInfo ai;

                    ai = pm.getApplicationInfo(packageName, 0);
                    title = pm.getApplicationLabel(ai).toString();
                } catch (Exception e) {
                }

                TextView titleTextView = (TextView) view.findViewById(R.id.title);
                titleTextView.setText(view.getContext().getString(R.string.V4_PermissionEditTitle) + " " + title);
            }
        };
    }
    //endregion

    //region Methods

    public void show() {
        top.show();
    }

    public void hide() {
        top.hide();
    }

    //endregion

}
