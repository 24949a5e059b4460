/*
 * Intent helpers that read and then remove a string extra, and that test whether any bit of a flag
 * mask is set.
 */
package com.renlatec.common.util

import android.content.Intent

fun Intent.consumeStringExtra(key: String): String?
{
    val result = this.getStringExtra(key)
    this.removeExtra(key)
    return result
}

fun Intent.hasFlag(flag: Int): Boolean {
    return flags and flag != 0
}
