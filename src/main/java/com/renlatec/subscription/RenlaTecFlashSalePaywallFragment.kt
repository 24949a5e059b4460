/*
 * Shows a flash-sale subscription paywall as a themed dialog, or swaps in the standard paywall
 * when the user cannot get an introductory price. onCreateDialog builds the dialog through the
 * base class setup and caches four price views from mRoot. showPaywall then checks intro
 * eligibility, builds the plan UI and hands off to the base class. Each product selection
 * refreshes the saving banner and the intro and full price texts, using a fixed yearly product for
 * the selected plan as the reference price. isEligibleForIntro is set in showPaywall and read in
 * onProductSelected, so showPaywall has to run before any selection is handled.
 */
package com.renlatec.subscription

import android.app.Dialog
import android.graphics.Paint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.renlatec.R
import com.renlatec.common.subscription.model.InAppProduct
import com.renlatec.common.subscription.ui.RenlaTecBasePaywallFragment
import com.renlatec.common.subscription.ui.RenlaTecPaywallFragment
import com.renlatec.common.subscription.ui.RenlaTecSubscriptionUiHelper
import com.renlatec.common.subscription.utils.SubscriptionStringUtils
import com.renlatec.common.ui.themes.ThemeManager
import com.renlatec.common.ui.themes.ThemeType
import com.renlatec.common.ui.themes.ThemeUtils
import com.renlatec.common.util.RenlaTecUiUtils
import com.renlatec.common.util.log.MPRLog
import java.util.Locale

class RenlaTecFlashSalePaywallFragment(): RenlaTecBasePaywallFragment() {

    companion object {
        private const val TAG = "RenlaTecFlashSalePaywa"
        private const val PAYWALL_TYPE = "flashSale2021Paywall"
        private const val BASE_PREMIUM_YEARLY_PRODUCT = "renlatec_v3__premium_yearly"
        private const val BASE_UNLIMITED_YEARLY_PRODUCT = "renlatec_v3_yearly"
    }

    /**
     * Stays false until showPaywall sets it. While it is false, onProductSelected hides the intro
     * views and uses the no-intro description.
     */
    private var isEligibleForIntro = false

    private lateinit var mTvIntroPriceActual: TextView
    private lateinit var mTvIntroPriceStrikethru: TextView
    private lateinit var mTvIntroPricePeriod: TextView
    private lateinit var mTvFullPrice: TextView

    /**
     * Only RENLATEC_DARK gets the dark flash-sale style; every other theme type gets the default
     * flash-sale style.
     */
    fun getThemedInflater(): LayoutInflater {
        val currentTheme = ThemeManager.getCurrentThemeType(requireContext())
        var themeResId = R.style.RenlaTecFlashSalePaywall
        when(currentTheme) {
            ThemeType.RENLATEC_DARK -> themeResId  = R.style.RenlaTecFlashSalePaywall_Dark
            else -> themeResId = R.style.RenlaTecFlashSalePaywall
        }
        return ThemeUtils.getThemedLayoutInflater(requireContext(), themeResId)
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The lookups below read mRoot, so newPaywallCommonSetup must have inflated the layout
        // into it first. Reading the lateinit fields before this method runs throws.
        val dialog = newPaywallCommonSetup(getThemedInflater(), R.layout.renlatec_flashsale2021_paywall_layout)
        mTvIntroPriceActual = mRoot.findViewById(R.id.tvIntroPriceActual)
        mTvIntroPriceStrikethru = mRoot.findViewById(R.id.tvIntroPriceStrikethru)
        mTvIntroPricePeriod = mRoot.findViewById(R.id.tvIntroPeriod)
        mTvFullPrice = mRoot.findViewById(R.id.tvFullPrice)
        return dialog
    }

    override fun showPaywall() {
        val config = getPaywallConfig(PAYWALL_TYPE)
        val paywallProductsAvailable = getAvailablePaywallProducts(config)
        isEligibleForIntro = googleProvider.isEligibleForIntroPrice(paywallProductsAvailable)

        // Without an intro price this layout has nothing to offer. The standard paywall is opened
        // and this one is dismissed before any plan UI is built.
        if (!isEligibleForIntro) {
            // We can't display this paywall because there's no intro price at all!
            MPRLog.d(TAG, "showPaywall: switching to default paywall due to already purchased products")
            RenlaTecUiUtils.showDialogWithTransition(
                activity,
                RenlaTecPaywallFragment(),
                RenlaTecSubscriptionUiHelper.PAYWALL_FRAGMENT_TAG
            )
            dismiss() // Dismiss current paywall
            return
        }

        // The plan UI is built before the base class shows the paywall.
        initNewPaywallPlansUi(config)

        super.showPaywall()
    }

    override fun onProductSelected(selectedProduct: InAppProduct?, activeProduct: InAppProduct?) {
        // A null selection leaves the displayed prices as they are and skips the base class
        // handling too.
        if (selectedProduct == null) {
            return
        }

        super.onProductSelected(selectedProduct, activeProduct)

        // The struck-through reference is the yearly product of the same plan. An unknown plan id,
        // or a null plan, is logged and falls back to the unlimited yearly product.
        val basePaywallProductId = when (selectedProduct.plan?.id) {
            "premium" -> BASE_PREMIUM_YEARLY_PRODUCT
            "unlimited" -> BASE_UNLIMITED_YEARLY_PRODUCT
            else -> {
                // Shouldn't ever happen
                MPRLog.e(TAG, "onProductSelected: unknown plan ID")
                BASE_UNLIMITED_YEARLY_PRODUCT
            }
        }

        val fullPriceProduct = googleProvider.getProductFromSku(basePaywallProductId)
        val savingPercent = googleProvider.getSavingPercentForProduct(selectedProduct, fullPriceProduct, isEligibleForIntro)
        mRoot.findViewById<TextView>(R.id.tvSavingBanner).text = getString(
            R.string.renlatec_paywall_flash_sale_2021_sticker,
            savingPercent
        )

        val skuDetails = googleProvider.getSkuDetailsForProduct(selectedProduct)
        // This requires SKU details for the selected product, because the !! throws on null. The
        // intro period string is parsed as an ISO 8601 period. Its month count feeds both the
        // full-price display call and the period text.
        val introPricePeriod = skuDetails!!.introductoryPricePeriod
        val introPricePeriodMonthsCount = SubscriptionStringUtils.parseISO8601Period(introPricePeriod).monthsCount()
        mTvIntroPriceActual.text = googleProvider.getDisplayPriceForProduct(
            selectedProduct,
            true,
            false,
            true
        )
        // OR-ing the flag adds the strike-through and keeps whatever paint flags are already set.
        mTvIntroPriceStrikethru.paintFlags = mTvIntroPriceStrikethru.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        mTvIntroPriceStrikethru.text = googleProvider.getDisplayPriceForProduct(fullPriceProduct,
            false, true, introPricePeriodMonthsCount, true)
        mTvIntroPricePeriod.text = getString(R.string.renlatec_paywall_product_desc_for_the_first_num_months,
            introPricePeriodMonthsCount)

        // All three intro views are shown or hidden together, following isEligibleForIntro.
        for (view in arrayOf(mTvIntroPriceActual, mTvIntroPriceStrikethru, mTvIntroPricePeriod)) {
            view.visibility = if (isEligibleForIntro) View.VISIBLE else View.GONE
        }

        // The description string is chosen by eligibility. It is filled with the selected
        // product's display price and its price suffix, lowercased in the default locale.
        mTvFullPrice.text = getString(
            if (isEligibleForIntro) R.string.renlatec_paywall_intro_desc_cancel_anytime
            else R.string.renlatec_paywall_no_intro_desc_cancel_anytime,
            googleProvider.getDisplayPriceForProduct(
                selectedProduct,
                false,
                false,
                true
            ),
            selectedProduct.priceSuffixString.loadString(context).toString().lowercase(Locale.getDefault()),
        )
    }

    override fun getFeatureRowLayoutId() = R.layout.renlatec_flashsale2021_feature_row

}
