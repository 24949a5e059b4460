/*
 * Resolves a color from either a color resource id or a theme attribute, chosen by Type. The
 * Context overload wraps the context in a DefaultResourceProvider and delegates.
 */
package com.renlatec.common.resource

import android.content.Context

class ColorModel(val type: Type, val intRes: Int) {
    enum class Type {
        THEME_ATTR,
        COLOR_RES
    }

    fun getColorValue(resourceProvider: ResourceProvider): Int {
        val colorValue = when (type) {
            Type.COLOR_RES -> resourceProvider.getColor(intRes)
            Type.THEME_ATTR -> resourceProvider.getThemeColor(intRes)
        }
        return colorValue
    }

    fun getColorValue(context: Context): Int {
        return getColorValue(DefaultResourceProvider(context))
    }
}
