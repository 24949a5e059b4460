package com.renlatec.common.ui.layouts

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintHelper
import androidx.constraintlayout.widget.ConstraintLayout

/**
 * A [ConstraintHelper] for [ConstraintLayout] that finds the greatest width among the referenced
 * elements and applies it as the minimumWidth of the rest of them.
 *
 * In order for this to work, this view has to be added to the [ConstraintLayout].
 */
class GreatestWidthConstraintHelper @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintHelper(context, attrs, defStyleAttr) {

    /**
     * Reads each view's current width, so it relies on the referenced views having already been
     * laid out at least once.
     */
    override fun updatePostMeasure(container: ConstraintLayout) {
        var maxWidth = 0
        // The first pass finds the widest view. For example, widths 80, 120 and 100 give maxWidth
        // 120.
        for (pos in 0 until mCount) {
            val child = container.getViewById(mIds[pos])
            maxWidth = if (child.width > maxWidth) child.width else maxWidth
        }
        for (view in 0 until mCount) {
            val child = container.getViewById(mIds[view])
            // Views already at the greatest width are left alone, so only narrower views get a new
            // minimumWidth.
            if (child.width != maxWidth) {
                child?.minimumWidth = maxWidth
                if (child is TextView) {
                    // Re-applying the gravity makes the text realign to the new width
                    if (child.gravity != Gravity.NO_GRAVITY) {
                        val gravity = child.gravity
                        child.gravity = Gravity.NO_GRAVITY
                        child.gravity = gravity
                    }
                }
            }
        }
    }
}
