/*
 * Themes selectable by name; ThemeManager maps each to a style resource.
 */
package com.renlatec.common.ui.themes

enum class ThemeType {
    RENLATEC_LIGHT, RENLATEC_DARK, RENLATEC_ESET
}
