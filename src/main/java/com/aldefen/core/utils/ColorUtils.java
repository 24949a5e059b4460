/*
 * Greys out an ImageView with an SRC_IN tint, which recolors the icon while keeping its
 * transparent areas, or removes that tint; a null view is ignored.
 */
package com.aldefen.core.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.widget.ImageView;

import com.aldefen.core.R;

public class ColorUtils {

    public static void disableUI(Context context, ImageView icon) {
        if(icon != null) {
            icon.setColorFilter(context.getResources().getColor(R.color.renlatec_gray_2), PorterDuff.Mode.SRC_IN);
        }
    }

    public static void removeColorFilter(ImageView icon) {
        if(icon != null) {
            icon.setColorFilter(null);
        }
    }
}
