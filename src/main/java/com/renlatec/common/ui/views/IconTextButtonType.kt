/*
 * Layout variants for RenlaTecIconTextButton; the XML value picks one by ordinal.
 */
package com.renlatec.common.ui.views

enum class IconTextButtonType {
    HORIZONTAL,
    BOTTOM_BAR,
}
