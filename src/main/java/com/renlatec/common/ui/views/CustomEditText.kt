/*
 * An EditText that switches between two text appearances given in XML: the hint appearance while
 * empty and the normal one once it holds text. The choice is re-checked after every text change
 * and once at construction. It also reports release of the back key to an optional listener, along
 * with the current text, before the IME handles the key.
 */
package com.renlatec.common.ui.views

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import android.view.KeyEvent

import androidx.appcompat.widget.AppCompatEditText

import com.renlatec.common.R
import com.renlatec.common.ui.listeners.TextWatcherImpl

class CustomEditText : AppCompatEditText {
    /**
     * Style resource ids read from XML; 0 means the attribute was not set.
     */
    private var normalTextAppearance = 0
    private var hintTextAppearance = 0
    /**
     * The last appearance applied, so the same style is not re-applied on every keystroke.
     */
    private var currentTextAppearance = 0
    private var onImeBack: EditTextImeBackListener? = null

    constructor(context: Context) : super(context) {
        init(null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(
        context,
        attrs
    ) {
        init(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    ) {
        init(attrs)
    }

    /**
     * The styled attributes are read and recycled first; the watcher is added next, and the final
     * call applies the right appearance to any initial text set from XML.
     */
    private fun init(attrs: AttributeSet?) {
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.CustomEditText, 0, 0)
        normalTextAppearance =
            typedArray.getResourceId(R.styleable.CustomEditText_normalTextAppearance, 0)
        hintTextAppearance =
            typedArray.getResourceId(R.styleable.CustomEditText_hintTextAppearance, 0)
        typedArray.recycle()

        addTextChangedListener(object : TextWatcherImpl() {
            override fun afterTextChanged(editable: Editable?) {
                val newText = editable.toString()
                updateTextAppearance(newText)
            }
        })
        updateTextAppearance(text.toString())
    }

    private fun updateTextAppearance(newText: CharSequence) {
        // If either appearance is missing, the text appearance is never changed.
        if (normalTextAppearance != 0 && hintTextAppearance != 0) {
            // setTextAppearance can replace the hint colors with those of the style, so they are
            // captured here and restored after the switch.
            val hintTextColors = hintTextColors

            // Empty text selects hintTextAppearance; typing "a" selects normalTextAppearance, and
            // deleting it switches back.
            val newTextAppearanceToSet = if (newText.isEmpty()) hintTextAppearance else normalTextAppearance
            if (currentTextAppearance != newTextAppearanceToSet) {
                setTextAppearance(newTextAppearanceToSet)
                currentTextAppearance = newTextAppearanceToSet
                setHintTextColor(hintTextColors)
            }
        }
    }

    /**
     * Only ACTION_UP triggers the listener, so one press notifies once; the event still goes to
     * super and is not consumed.
     */
    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            onImeBack?.onImeBack(this, text.toString())
        }
        return super.onKeyPreIme(keyCode, event)
    }

    fun setOnEditTextImeBackListener(listener: EditTextImeBackListener?) {
        onImeBack = listener
    }

    /**
     * Declared as a fun interface so Kotlin callers can pass a lambda.
     */
    fun interface EditTextImeBackListener {
        fun onImeBack(view: CustomEditText?, text: String?)
    }

    companion object {
        private val TAG = CustomEditText::class.java.name
    }
}
