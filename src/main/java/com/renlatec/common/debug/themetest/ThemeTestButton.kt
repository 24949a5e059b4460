/*
 * Button that labels itself with two lines: the style value exactly as written in its layout XML,
 * and the entry name of the resource that ThemeUtils resolves that style to in the current
 * context.
 */
package com.renlatec.common.debug.themetest

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import androidx.appcompat.widget.AppCompatButton
import com.renlatec.common.ui.themes.ThemeUtils

class ThemeTestButton(context: Context, attrs: AttributeSet) : AppCompatButton(context, attrs) {


    private var testRes: Int = 0

    init {
        testRes = attrs.styleAttribute
        // An id of 0 makes the helper look up the attribute literally named style with no
        // namespace, which is how the XML style attribute is stored.
        var displayText =
            ThemeTestViewHelper.getTestAttributeName(
                context,
                attrs,
                0,
                null,
                testAttrResourceName = "style"
            ) + "\n" + this.resources.getResourceEntryName(
                ThemeUtils.getThemedResourceRef(context, testRes)
            )

        Log.d(TAG, "displayText $displayText")
        text = displayText
    }

    companion object {
        private const val TAG = "ThemeTestTextView"
    }
}
