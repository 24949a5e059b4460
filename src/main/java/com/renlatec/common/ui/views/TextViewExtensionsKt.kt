/*
 * Applies an optional StringModel to a TextView; null leaves the view unchanged.
 */
@file:JvmName("TextViewExtensionsKt")

package com.renlatec.common.ui.views

import android.widget.TextView

import com.renlatec.common.resource.StringModel

fun TextView.apply(stringModel: StringModel?) {
    stringModel?.applyTo(this)
}
