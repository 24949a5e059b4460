/*
 * Implements ResourceProvider by sending each lookup to the one Context given at construction.
 * Strings and plain colors come from that context's resources, and theme colors go through
 * ThemeUtils with the same context.
 */
package com.renlatec.common.resource;

import android.content.Context;

import com.renlatec.common.ui.themes.ThemeUtils;

/**
 * This is a default implementation of resourceProvider. It uses the given context to load resources.
 */

public class DefaultResourceProvider implements ResourceProvider {

    private Context mContext;

    public DefaultResourceProvider(Context applicationContext) {
        this.mContext = applicationContext;
    }

    @Override
    public String getString(int resourceId, Object... formatArgs) {
        // formatArgs is passed on as the varargs array, so Context.getString formats the resource
        // text with those values.
        return mContext.getString(resourceId, formatArgs);
    }

    @Override
    public String getString(int resourceId) {
        return mContext.getString(resourceId);
    }

    @Override
    public int getColor(int resourceId) {
        // Reads the color through Resources with no theme applied; colors that depend on the theme
        // belong in getThemeColor.
        return mContext.getResources().getColor(resourceId);
    }

    @Override
    public int getThemeColor(int resourceID) {
        return ThemeUtils.getThemedColorValue(mContext, resourceID);
    }
}
