/*
 * Supplies app-lock's welcome card text and its shown-once state to the shared welcome-card
 * helper. firstTimeShown stays true until onWelcomeCardEnded stores WELCOME_CARD_SHOWN in
 * ApplockPrefs.
 */
package com.renlatec.myapplock.views

import com.renlatec.common.ui.views.welcome_cards.RenlaTecBaseWelcomeCardsHelper
import com.renlatec.myapplock.R
import com.renlatec.myapplock.preferences.ApplockPrefs

class ApplockWelcomeCards :
    RenlaTecBaseWelcomeCardsHelper() {
    override fun getCardText(): Int {
        return R.string.applock_welcome_card_text
    }

    override fun onWelcomeCardEnded() {
        ApplockPrefs.instance().WELCOME_CARD_SHOWN.set(true)
    }

    override fun firstTimeShown(): Boolean {
        return !ApplockPrefs.instance().WELCOME_CARD_SHOWN.get()
    }

    /**
     * Fills the title, logo and button-label fields inherited from the base helper.
     */
    init {
        cardTitleResID = R.string.applock_welcome_card_title
        cardsLogoResID = R.drawable.applock_ic_card_logo
        cardsStartBtnLabelResID = R.string.applock_welcome_card_button_label
    }
}
