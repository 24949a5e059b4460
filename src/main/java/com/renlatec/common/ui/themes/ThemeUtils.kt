package com.renlatec.common.ui.themes

import android.content.Context
import android.util.TypedValue
import android.view.LayoutInflater

import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes
import androidx.appcompat.view.ContextThemeWrapper

object ThemeUtils {
    /**
     * Obtain the color value for the given theme attribute ID. This method assumes theme has been
     * already applied.
     *
     * @param context the source context
     * @param attrResId the attribute id to get color value from
     * @return the theme attribute color value
     */
    @JvmStatic
    fun getThemedColorValue(context: Context, @AttrRes attrResId: Int): Int {
        // Resolving references follows them down to the final value, so data holds the color int
        // itself.
        return resolveFromTheme(context, attrResId, true)
    }

    /**
     * Return int resource id, given a theme attribute resource id. This method assumes theme has
     * been already applied.
     *
     * @param context the source context
     * @param attrResId the attribute id for the resource ref
     * @return the theme resource id
     */
    @JvmStatic
    @DrawableRes
    fun getThemedResourceRef(context: Context, @AttrRes attrResId: Int): Int {
        // References are not followed, so for a reference attribute data holds the referenced
        // resource id.
        return resolveFromTheme(context, attrResId, false)
    }

    /**
     * Return int resource id, given a theme attribute resource id. This method assumes theme has
     * been already applied. If given attr is not a valid resource reference, the int is returned
     * or, a color int
     *
     * @param context the source context
     * @param attrResId the attribute id for the resource ref
     * @return the theme resource id
     */
    @JvmStatic
    fun resolveResourceOrAttribute(context: Context, @AttrRes attrResId: Int): Int {
        // If the theme does not define the attribute, attrId itself is returned instead of
        // throwing.
        return resolveFromTheme(context,
                attrResId,
                false,
                true)
    }

    @JvmStatic
    fun resolveFromTheme(
        context: Context,
        @AttrRes attrId: Int,
        resolveRefs: Boolean,
        returnNonThemeAttributes: Boolean = false
    ): Int {
        val outValue = TypedValue()
        val theme = context.theme
        val wasResolved: Boolean = theme.resolveAttribute(attrId,
                outValue,
                resolveRefs)
        // resolveAttribute returns false when the theme has no value for attrId.
        return if (wasResolved) {
            outValue.data
        } else {
            if (returnNonThemeAttributes) {
                attrId
            } else {
                // An unresolved attribute throws, with no message, unless returnNonThemeAttributes
                // is set.
                throw IllegalArgumentException()
            }
        }
    }


    /**
     * Returns a {@link LayoutInflater} wrapped with the requested {@code theme}
     */
    @JvmStatic
    fun getThemedLayoutInflater(context: Context, theme: Int): LayoutInflater {
        // Views inflated by this inflater see the given theme layered over the context's own
        // theme.
        return LayoutInflater.from(ContextThemeWrapper(context, theme))
    }
}
