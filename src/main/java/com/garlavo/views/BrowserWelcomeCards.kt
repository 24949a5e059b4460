/*
 * Supplies the welcome card's text, title, logo and button resources to the base helper.
 * firstTimeShown reports the SHOW_WELCOME_CARD preference, and ending the card sets it to false,
 * so later checks report false.
 */
package com.garlavo.views

import com.garlavo.R
import com.garlavo.preferences.BrowserPrefs
import com.renlatec.common.ui.views.welcome_cards.RenlaTecBaseWelcomeCardsHelper

class BrowserWelcomeCards : RenlaTecBaseWelcomeCardsHelper() {

    override fun getCardText() = R.string.mybrowser_welcome_card_text

    override fun firstTimeShown() = BrowserPrefs.getInstance().SHOW_WELCOME_CARD.get()

    override fun onWelcomeCardEnded() {
        BrowserPrefs.getInstance().SHOW_WELCOME_CARD.set(false)
    }

    init {
        cardTitleResID = R.string.mybrowser_welcome_card_title
        cardsLogoResID = R.drawable.ic_mybrowser_welcome_card_logo
        cardsStartBtnLabelResID = R.string.mybrowser_welcome_card_button
    }
}
