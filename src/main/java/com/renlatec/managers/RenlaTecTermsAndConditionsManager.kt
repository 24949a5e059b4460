/*
 * Turns the localized terms and privacy-policy phrases inside a text into tappable, styled links,
 * and picks which document URLs to use. Each public span method finds its phrase in text, works
 * out the character range and passes it to setSpan with an action that opens the matching screen.
 * The caller's SpannableString is changed in place and must hold the same characters as text. The
 * two URL properties re-run the partner and locale check on every read, so nothing is cached.
 */
package com.renlatec.managers

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.renlatec.R
import com.renlatec.common.locale.manager.RenlaTecLocaleManager
import com.renlatec.common.subscription.model.GeneralPartnerSubscriptionProvider
import com.renlatec.common.util.log.MPRLog
import com.renlatec.old.mypermissions.v4.customViews.CustomTypefaceSpan
import com.renlatec.viewHelper.RenlaTecViewHelper

object RenlaTecTermsAndConditionsManager {
    val TAG = RenlaTecTermsAndConditionsManager::class.java.simpleName
    private const val TERMS_AND_CONDITIONS_WEB_URL = "https://vendor.example/privacyterms/"
    private const val PRIVACY_POLICY_WEB_URL = "https://vendor.example/privacypolicy/"
    private const val ESET_RU_TERMS_AND_CONDITIONS_WEB_URL = "https://vendor.example/eula-ru-es/"
    private const val ESET_RU_PRIVACY_POLICY_WEB_URL = "https://vendor.example/privacy-ru-es/"

    fun setTermsAndConditionsSpan(context: Context, spannableString: SpannableString, text: String) {
        val termsAndConditionsSpanText = context.getString(R.string.renlatec_terms)
        // Only the first occurrence is linked. Example: with the phrase "Terms" and text "Read the
        // Terms", start is 9 and end is 14, an end-exclusive range covering exactly the phrase. If
        // the phrase is missing, start is -1; SpannableString.setSpan rejects the negative start,
        // and the catch in setSpan logs it, leaving the text plain.
        val termsStartIndex = text.indexOf(termsAndConditionsSpanText)
        val termsEndIndex = termsStartIndex + termsAndConditionsSpanText.length

        setSpan(context, spannableString, text, termsStartIndex, termsEndIndex) { RenlaTecViewHelper.openTermsAndConditionsScreen(context) }
    }

    fun setPrivacyPolicySpan(context: Context, spannableString: SpannableString, text: String) {
        val privacyPolicyText = context.getString(R.string.renlatec_privacy_policy)
        val privacyPolicyStartIndex = text.indexOf(privacyPolicyText)
        val privacyPolicyEndIndex = privacyPolicyStartIndex + privacyPolicyText.length

        setSpan(context, spannableString, text, privacyPolicyStartIndex, privacyPolicyEndIndex) { RenlaTecViewHelper.openPrivacyPolicyScreen(context) }
    }

    // Makes the given range clickable, bold and blue, without underline.
    private fun setSpan(context: Context, spannableString: SpannableString, text: String, spanStartIndex: Int, spanEndIndex: Int, onClick: Runnable?) {
        // A null onClick gives a span that still takes taps but does nothing. updateDrawState does
        // not call the ClickableSpan default, so neither link color nor underline is applied; the
        // ForegroundColorSpan below supplies the color.
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(textView: View) {
                onClick?.run()
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.isUnderlineText = false
            }
        }
        // All three spans share one range and are added one by one, so if a later step throws, the
        // spans already added stay.
        try {
            spannableString.setSpan(clickableSpan, spanStartIndex, spanEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            val typefaceBold = ResourcesCompat.getFont(context, R.font.renlatec_font_bold)
            spannableString.setSpan(CustomTypefaceSpan("", typefaceBold), spanStartIndex, spanEndIndex,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            spannableString.setSpan(ForegroundColorSpan(context.resources.getColor(R.color.renlatec_blue)),
                    spanStartIndex, spanEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        } catch (e: Exception) {
            // Errors are logged and swallowed, so callers are never told that a link is missing.
            MPRLog.e(TAG, "RenlaTecTermsAndConditionsManager: setSpan: (): $e")
        }
    }

    val termsAndConditionsUrl: String
        get() {
            // The partner documents replace the general ones only when isEsetPartner holds.
            return if (isEsetPartner) {
                ESET_RU_TERMS_AND_CONDITIONS_WEB_URL
            } else TERMS_AND_CONDITIONS_WEB_URL
        }

    val privacyPolicyUrl: String
        get() {
            return if (isEsetPartner) {
                ESET_RU_PRIVACY_POLICY_WEB_URL
            } else PRIVACY_POLICY_WEB_URL
        }

    // Partner-specific documents apply only to the "eset" partner with the "ru" locale.
    private val isEsetPartner: Boolean
        private get() {
            val partnerName = GeneralPartnerSubscriptionProvider.instance().partnerName
            val locale = RenlaTecLocaleManager.getInstance().locale
            return !partnerName.isNullOrEmpty() && partnerName == "eset" && partnerName == "eset" && locale == "ru"
        }
}
