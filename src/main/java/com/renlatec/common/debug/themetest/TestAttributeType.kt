/*
 * Attribute kinds a test view renders; layout XML selects one by ordinal.
 */
package com.renlatec.common.debug.themetest

enum class TestAttributeType {
    ForegroundColor,
    BackgroundColor,
    TextAppearence,
    TextStyle;
}
