/*
 * View extensions that delegate to ThemeUtils with the view's context; JvmName exposes them to
 * Java as static methods of ThemeUtilsKt.
 */
@file:JvmName("ThemeUtilsKt")

package com.renlatec.common.ui.themes

import android.view.View

import androidx.annotation.AttrRes
import androidx.annotation.DrawableRes

@DrawableRes
fun View.getThemedResourceRef(@AttrRes attrResId: Int): Int {
    return ThemeUtils.getThemedResourceRef(this.context, attrResId)
}

fun View.getThemedColorValue(@AttrRes attrResId: Int): Int {
    return ThemeUtils.getThemedColorValue(this.context, attrResId)
}
