/*
 * Frames a region of the screen with two overlays, one from the top down to a given height and one
 * from a given y to the bottom, leaving the band between them uncovered. The top overlay shows the
 * app's label and icon. A touch outside it hides both overlays after 400 ms and then notifies the
 * listener. show and hide always act on both windows together.
 */
package com.renlatec.old.mypermissions.v4.customViews;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mypermissions.core.R;
import com.renlatec.common.mypermissions.core.utils.Tools;
import com.squareup.picasso.Picasso;

public class AndroidSettingsFloatingWindow {

    //region Interfaces
    public static interface OnPermissionsButtonClickedListener {
        /**
         * Called after both overlays have been hidden in response to a touch outside the top
         * window.
         */
        public void onPermissionsButtonClicked();
    }
    //endregion

    //region Members
    private Context context;
    private FloatingWindow top;
    private FloatingWindow bottom;
    private OnPermissionsButtonClickedListener onPermissionsButtonClickedListener;
    private Handler handler;
    //endregion

    //region Constructor

    public AndroidSettingsFloatingWindow(Context context, String packageName, int[] locationInWindow,
                                         OnPermissionsButtonClickedListener onPermissionsButtonClickedListener) {
        this.context = context;
        this.onPermissionsButtonClickedListener = onPermissionsButtonClickedListener;

        Point screenSize = Tools.getScreenSize(context);

        // Element 0 is the height of the top overlay and element 1 is the y where the bottom
        // overlay starts. With a 1920 px screen and {400, 600}, the top covers 0 to 400, the
        // bottom covers 600 to 1920, and 400 to 600 stays open.
        int topHeight = locationInWindow[0];

        int bottomY = locationInWindow[1];

        top = new FloatingWindow(this.context, 0, 0, screenSize.x, topHeight,
                R.layout.v4_overlay_settings_top) {

            @Override
            protected void onViewInflated(View view) {

                String title = "";
                try {
                    PackageManager pm = view.getContext().getPackageManager();
                    ApplicationInfo ai;

                    ai = pm.getApplicationInfo(packageName, 0);
                    title = pm.getApplicationLabel(ai).toString();
                } catch (Exception e) {
                }

                title = view.getContext().getString(R.string.V4_PermissionEdit) + " " + title;

                // desc
                TextView titleTextView = (TextView) view.findViewById(R.id.desc);
                titleTextView.setText(title);

                ImageView appIcon = (ImageView) view.findViewById(R.id.app_icon);

                // The package name goes into an app-icon URL that is handed to Picasso, which
                // loads it into the icon view.
                String url = "app-icon:" + packageName;
                Picasso.with(AndroidSettingsFloatingWindow.this.context.getApplicationContext())
                        .load(url)
                        .into(appIcon);

                // arrow
                view.findViewById(R.id.arrow);
            }
        };

        top.setOnTouchOutsideListener(new FloatingWindow.OnTouchOutsideListener() {
            @Override
            public void onTouchOutside(FloatingWindow fw) {
                // handler is assigned only after this listener is registered, but it is read only
                // when a touch arrives, after construction has finished.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hide();

                        if (AndroidSettingsFloatingWindow.this.onPermissionsButtonClickedListener != null) {
                            AndroidSettingsFloatingWindow.this.onPermissionsButtonClickedListener.onPermissionsButtonClicked();
                        }
                    }
                }, 400);
            }
        });

        // The bottom overlay's height is the rest of the screen below bottomY, e.g. 1920 - 600 =
        // 1320.
        bottom = new FloatingWindow(this.context, 0, bottomY, screenSize.x, screenSize.y - bottomY, R.layout.v4_overlay_settings_bottom);

        // The no-argument Handler binds to the constructing thread's Looper, so the delayed hide
        // runs on that thread and construction must happen on a Looper thread.
        handler = new Handler();
    }
    //endregion

    //region Methods

    public void show() {
        top.show();
        bottom.show();
    }

    public void hide() {
        top.hide();
        bottom.hide();
    }

    //endregion

}
