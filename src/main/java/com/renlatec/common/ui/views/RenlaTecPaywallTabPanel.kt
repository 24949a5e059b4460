/*
 * A horizontal RadioGroup of equal-width text tabs, themed by default through a
 * ContextThemeWrapper with the paywall tab style. addTab creates each tab as a RadioButton without
 * its check circle. RadioGroup keeps one tab checked at a time, and the checked tab is drawn bold.
 */
package com.renlatec.common.ui.views

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import androidx.appcompat.view.ContextThemeWrapper

import com.renlatec.common.R
import com.renlatec.common.ui.themes.ThemeUtils

/**
 * Only the wrapped context and attrs reach RadioGroup; the default defStyleRes supplies the theme.
 */
class RenlaTecPaywallTabPanel @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    defStyleRes: Int = R.style.RenlaTec_PaywallTabsStyle
) : RadioGroup(
    if (defStyleRes != 0) ContextThemeWrapper(
        context,
        defStyleRes
    ) else context, attrs
) {

    init {
        init(attrs, defStyleAttr)
    }

    fun addTab(text: CharSequence, id: Int) {
        // Zero width with weight 1 makes the tabs share the row equally: three tabs each get a
        // third.
        val b = RadioButton(context, null, 0, 0).apply {
            // The id should be unique within the group, because RadioGroup tracks the checked tab
            // by id.
            setId(id)
            layoutParams = LinearLayout.LayoutParams(
                0,
                LayoutParams.MATCH_PARENT,
                1.0f
            )
            this.buttonDrawable = null
            gravity = Gravity.CENTER
            setText(text)
            setTextColor(ThemeUtils.getThemedColorValue(context, R.attr.MPTheme_ForegroundColor_PaywallText))
            setBackgroundResource(R.drawable.renlatec_paywall_tabs_selector)
            isClickable = true
            // Both checking and unchecking fire this, so exactly the checked tab is bold.
            setOnCheckedChangeListener { buttonView, isChecked ->
                buttonView.typeface = if (isChecked) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            }
        }
        addView(b)
    }

    private fun init(attrs: AttributeSet?, defStyleAttr: Int) {
        orientation = LinearLayout.HORIZONTAL
    }
}
