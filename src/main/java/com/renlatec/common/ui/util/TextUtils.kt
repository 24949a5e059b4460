/*
 * Text helpers for TextViews: a background highlight over a substring, and HTML rendering with
 * tappable links.
 */
package com.renlatec.common.ui.util

import android.text.Html
import android.text.SpannableString
import android.text.method.LinkMovementMethod
import android.text.style.BackgroundColorSpan
import android.widget.TextView

import androidx.annotation.ColorInt

object TextUtils {

    /**
     * Only the first occurrence is highlighted: for text "abcabc" and part "bc", the span covers
     * indexes 1 to 3.
     */
    fun createHighlightedText(text: String, highlightedPart: String, @ColorInt highlightColorValue: Int): SpannableString {
        val spannable = SpannableString(text)
        val indexOf = text.indexOf(highlightedPart)
        spannable.setSpan(BackgroundColorSpan(highlightColorValue), indexOf, indexOf + highlightedPart.length, 0)
        return spannable
    }

    fun setupHyperlinkText(tv: TextView, htmlText: String) {
        tv.text = Html.fromHtml(htmlText)
        // LinkMovementMethod makes the link spans produced by fromHtml react to taps.
        tv.movementMethod = LinkMovementMethod.getInstance()
    }
}
