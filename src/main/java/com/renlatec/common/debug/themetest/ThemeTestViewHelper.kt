/*
 * Reads test attributes from a view's layout XML and builds the label text for the theme test
 * views. obtainTestViewAttributes resolves testAttr through the current theme to a resource id and
 * maps testAttrType to the enum. getTestAttributeName returns an attribute's name as written in
 * the XML. generateTextAppearanceInfo lists resource entry names taken from a style. Each typed
 * array is recycled in a finally block, so it is released even when a lookup throws.
 */
package com.renlatec.common.debug.themetest

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import com.renlatec.common.R
import kotlin.text.removePrefix
import kotlin.text.startsWith

object ThemeTestViewHelper {


    private const val TAG = "ThemeTestViewHelper"
    const val APP_NAMESPACE_PREFIX = "http://schemas.android.com/apk/res-auto"
    private const val ATTR_REFERENCE_PREFIX = "?attr/"

    fun obtainTestViewAttributes(context: Context, attrs: AttributeSet): Pair<Int, TestAttributeType> {
        // Because this goes through the theme, a ?attr value in testAttr comes back as the
        // resource the theme points at.
        val typedArray = context.theme.obtainStyledAttributes(attrs,
            R.styleable.ThemeTestViews, 0, 0)
        try {
            val testRes = typedArray.getResourceId(R.styleable.ThemeTestViews_testAttr, 0)
            // testAttrType is used as an ordinal: 2 gives TextAppearence, and any value outside
            // 0..3 throws ArrayIndexOutOfBoundsException.
            val testResType =
                enumValues<TestAttributeType>()[typedArray.getInteger(R.styleable.ThemeTestViews_testAttrType,
                    0)]
            return Pair(testRes, testResType)
        }finally {
            typedArray.recycle()
        }
    }

    fun getTestAttributeName(
        context: Context,
        attrs: AttributeSet,
        testAttrId: Int,
        testAttrNamespace: String?,
        testAttrResourceName: String = ""
    ): String {
        Log.d(TAG, "getTestAttributeName() called with: context = $context, attrs = $attrs, testAttrId = $testAttrId, testAttrNamespace = $testAttrNamespace, testAttrResourceName = $testAttrResourceName")
        var resourceName = testAttrResourceName
        // A nonzero id replaces testAttrResourceName with that attribute's entry name, for example
        // testAttr.
        if (testAttrId != 0) {
            resourceName = context.resources.getResourceEntryName(testAttrId)
        }

        // The raw XML string may be a ?attr/ reference, which is cut down to the part after the
        // prefix. It may also be ? followed by a decimal attribute id, which is resolved to its
        // entry name. Any other value is returned unchanged.
        var attrName = attrs.getAttributeValue(testAttrNamespace, resourceName)
        when {
            attrName.startsWith(ATTR_REFERENCE_PREFIX) -> attrName = attrName.removePrefix(ATTR_REFERENCE_PREFIX)
            // Numeric attribute reference, resolved to its resource name
            attrName.startsWith("?") ->
            {
                val attrRes = attrName.removePrefix("?").toInt()
                attrName = context.resources.getResourceEntryName(attrRes)
            }
        }
        return attrName
    }

    fun generateTextAppearanceInfo(
        context: Context,
        styleRes: Int,
        obtainColor: Boolean = true
    ): String {

        // Reading with a style id returns the style's own values, not the theme's.
        val typedArray = context.obtainStyledAttributes(styleRes,
            R.styleable.ObtainedTextAppearanceAttributes)
        try {

        // Each attribute looked up must be a resource reference in the style; otherwise the
        // default -1 makes getResourceEntryName throw.
        val fontFamilyRef =
            typedArray.getResourceId(R.styleable.ObtainedTextAppearanceAttributes_android_fontFamily, -1)
        val fontFamilyName = context.resources.getResourceEntryName(fontFamilyRef)
        Log.d(TAG, "generateTextAppearanceInfo: fontFamilyName $fontFamilyName")

        val textSizeRef =
            typedArray.getResourceId(R.styleable.ObtainedTextAppearanceAttributes_android_textSize, -1)
        val textSizeName = context.resources.getResourceEntryName(textSizeRef)
        Log.d(TAG, "generateTextAppearanceInfo: textSizeName $textSizeName")

        // Looked up only when obtainColor is set, so the style needs a color only then.
        val textColorRes =
            typedArray.getResourceId(R.styleable.ObtainedTextAppearanceAttributes_android_textColor, -1)
        val textColorName = if (obtainColor) context.resources.getResourceEntryName(textColorRes) else ""
        // Yields font family and text size names on separate lines, with the color name as a third
        // line only when obtainColor is set.
        var text = "$fontFamilyName\n$textSizeName"

        if (obtainColor)
            text += "\n" + textColorName
        return text
        } finally {
            typedArray.recycle()
        }
    }

}
