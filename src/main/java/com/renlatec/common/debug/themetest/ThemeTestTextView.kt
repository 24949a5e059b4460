/*
 * Text view that reads testAttr and testAttrType from its layout XML and labels itself with the
 * attribute name and what that attribute resolves to. It then applies the resource to itself. A
 * color shows its resource name and hex value and becomes the text or background color. A text
 * appearance or style shows its font family and size, and for TextStyle also its color, and is
 * applied with setTextAppearance.
 */
package com.renlatec.common.debug.themetest

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import androidx.appcompat.widget.AppCompatTextView
import com.renlatec.common.R

class ThemeTestTextView(context: Context, attrs: AttributeSet) : AppCompatTextView(context, attrs) {

    companion object {
        private const val TAG = "ThemeTestTextView"
    }

    private var testRes: Int = 0
    private var testResType: TestAttributeType = TestAttributeType.ForegroundColor

    init {
        val obtainTestViewAttributes =
            ThemeTestViewHelper.obtainTestViewAttributes(context, attrs)
        testRes = obtainTestViewAttributes.first
        testResType = obtainTestViewAttributes.second
        // Passing the testAttr id reads the raw XML value in the app namespace, so the label shows
        // the theme attribute name rather than the resolved resource.
        val attrName = ThemeTestViewHelper.getTestAttributeName(
            context, attrs, R.attr.testAttr,
            ThemeTestViewHelper.APP_NAMESPACE_PREFIX
        )
        val referencedResName = resources.getResourceEntryName(testRes)
        Log.d(TAG, "attrName $attrName referencedResName$referencedResName")

        var displayText = attrName

        // Stays 0 for the text appearance kinds, which never read it.
        var color = 0
        when (testResType) {
            TestAttributeType.ForegroundColor, TestAttributeType.BackgroundColor ->
            {
                color = resources.getColor(testRes)
                // Prints ARGB as eight hex digits; opaque red gives 0xFFFF0000.
                val colorName = String.format("0x%08X", color)
                displayText = attrName + "\n" + referencedResName + "\n" + colorName
            }
            // With obtainColor false, a TextAppearence style does not need to define a text color.
            TestAttributeType.TextAppearence ->
                displayText = attrName + "\n" + ThemeTestViewHelper.generateTextAppearanceInfo(
                    context
                    , testRes,
                    obtainColor = false
                )
            TestAttributeType.TextStyle ->
                displayText =
                    attrName + "\n" + ThemeTestViewHelper.generateTextAppearanceInfo(
                        context,
                        testRes,
                        obtainColor = true
                    )
        }

        Log.d(TAG, "displayText $displayText")
        text = displayText

        when (testResType) {
            TestAttributeType.ForegroundColor -> setTextColor(color)
            TestAttributeType.BackgroundColor -> setBackgroundColor(color)
            TestAttributeType.TextStyle,
            TestAttributeType.TextAppearence ->
                setTextAppearance(testRes)
        }
    }
}
