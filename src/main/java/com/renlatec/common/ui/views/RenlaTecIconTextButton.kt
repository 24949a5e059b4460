/*
 * Builds a button from an icon and a label inflated into a ConstraintLayout, with the layout
 * chosen by buttonType. From XML, initialize reads buttonType first because the layout depends on
 * it. It then inflates and binds tvText and ivIcon, and only after that applies the icon, text and
 * text styling attributes to the bound views. Built in code without attrs, it inflates the
 * HORIZONTAL layout. The setIcon and setText overloads forward to the bound views.
 */
package com.renlatec.common.ui.views

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.res.ResourcesCompat

import com.renlatec.common.R

/**
 * A non-zero defStyleRes wraps the context in a ContextThemeWrapper using that style as its theme,
 * and the same style is also passed to obtainStyledAttributes as the default style.
 */
class RenlaTecIconTextButton @JvmOverloads constructor(
    ctx: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : ConstraintLayout(
    if (defStyleRes != 0) ContextThemeWrapper(
        ctx,
        defStyleRes
    ) else ctx, attrs, defStyleAttr
) {

    /**
     * Assigned during construction by initLayoutAndBind, so the setters below can use it right
     * away.
     */
    lateinit var tvText: TextView
        private set
    lateinit var ivIcon: ImageView
        private set
    /**
     * Only the value present during construction picks the layout; assigning it later does not
     * re-inflate.
     */
    var buttonType = IconTextButtonType.HORIZONTAL

    init {
        initialize(attrs, defStyleAttr, defStyleRes)
    }

    fun setIcon(@DrawableRes resId: Int) {
        ivIcon.setImageResource(resId)
    }

    fun setIcon(drawable: Drawable) {
        ivIcon.setImageDrawable(drawable)
    }

    fun setText(@StringRes resId: Int) {
        tvText.setText(resId)
    }

    fun setText(text: CharSequence) {
        tvText.text = text
    }

    private fun initialize(attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) {
        if (attrs == null) {
            // Indicates that this was called programmatically
            initLayoutAndBind()
        } else {
            val typedArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.RenlaTecIconTextButton,
                defStyleAttr,
                defStyleRes
            )
            val enumArray = IconTextButtonType.values()
            // The integer is used as an ordinal: 0 gives HORIZONTAL and 1 gives BOTTOM_BAR; a
            // value outside 0..1 throws ArrayIndexOutOfBoundsException.
            buttonType = enumArray[typedArray.getInteger(R.styleable.RenlaTecIconTextButton_buttonType, 0)]
            initLayoutAndBind()
            val iconId = typedArray.getResourceId(R.styleable.RenlaTecIconTextButton_android_src, 0)
            ivIcon.setImageResource(iconId)

            val text = typedArray.getText(R.styleable.RenlaTecIconTextButton_android_text)
            if (text != null) {
                tvText.text = text
            }
            // The appearance is applied before the color, size and font, so those explicit
            // attributes override it; each is applied only when non-zero, which means a fully
            // transparent color of 0 counts as unset.
            var textStyle = typedArray.getResourceId(R.styleable.RenlaTecIconTextButton_android_textAppearance, 0)
            if (textStyle != 0) {
                tvText.setTextAppearance(textStyle)
            }
            val textColor = typedArray.getColor(R.styleable.RenlaTecIconTextButton_android_textColor, 0)
            if (textColor != 0) {
                tvText.setTextColor(textColor)
            }
            // getDimension already returns pixels, hence COMPLEX_UNIT_PX.
            val textSize = typedArray.getDimension(R.styleable.RenlaTecIconTextButton_android_textSize, 0.0F)
            if (textSize != 0.0F) {
                tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            }
            val fontFamily = typedArray.getResourceId(R.styleable.RenlaTecIconTextButton_android_fontFamily, 0)
            if (fontFamily != 0) {
                tvText.typeface = ResourcesCompat.getFont(context, fontFamily)
            }
            typedArray.recycle()
        }
    }

    private fun initLayoutAndBind() {
        // attachToRoot is true, so the inflated views become children of this button; both layouts
        // must contain tvText and ivIcon ids or the lookups fail.
        LayoutInflater.from(context).inflate(getLayoutForType(buttonType), this, true)
        tvText = findViewById(R.id.tvText)
        ivIcon = findViewById(R.id.ivIcon)
    }

    private fun getLayoutForType(type: IconTextButtonType): Int {
        return when (type) {
            IconTextButtonType.HORIZONTAL -> R.layout.renlatec_horizontal_button_with_icon
            IconTextButtonType.BOTTOM_BAR -> R.layout.renlatec_bottom_bar_button_with_icon
        }
    }
}
