/*
 * Sets up the photos welcome card for the base helper with its resource IDs and uses the
 * PHOTOS_SHOW_WELCOME_CARD preference to remember whether the card should still appear.
 */
package com.renlatec.myvault.viewHelper

import com.renlatec.common.ui.views.welcome_cards.RenlaTecBaseWelcomeCardsHelper
import com.renlatec.myvault.R
import com.renlatec.myvault.preferences.VaultPrefs

class PhotosWelcomeCards : RenlaTecBaseWelcomeCardsHelper() {
    init {
        cardTitleResID = R.string.myvault_photos_welcome_card_title
        cardsLogoResID = R.drawable.ic_photos_welcome_card_logo
        cardsStartBtnLabelResID = R.string.myvault_photos_welcome_card_button
    }

    override fun getCardText(): Int {
        return R.string.myvault_photos_welcome_card_text
    }

    override fun onWelcomeCardEnded() {
        VaultPrefs.getInstance().PHOTOS_SHOW_WELCOME_CARD.set(false)
    }

    /**
     * Reads the same flag that onWelcomeCardEnded clears, so it returns false once the card has
     * ended.
     */
    override fun firstTimeShown(): Boolean {
        val firstUse =
          VaultPrefs.getInstance().PHOTOS_SHOW_WELCOME_CARD.get()
        return firstUse
    }
}
