/*
 * Sets up the hide-location welcome card with its title, text, logo and start-button resources. It
 * counts as first-time while HIDE_LOCATION_SHOW_WELCOME_CARD is true, and ending the card sets
 * that preference to false, after which firstTimeShown returns false.
 */
package com.aldefen.core.viewhelper

import com.renlatec.common.ui.views.welcome_cards.RenlaTecBaseWelcomeCardsHelper
import com.aldefen.core.R
import com.aldefen.core.preferences.VpnPrefs

class HideLocationWelcomeCards : RenlaTecBaseWelcomeCardsHelper() {

    override fun getCardText(): Int = R.string.aldefen_hide_location_welcome_card_text

    init {
        cardTitleResID = R.string.aldefen_hide_location_welcome_card_title
        cardsLogoResID = R.drawable.ic_aldefen_hide_location_welcome_card_logo
        cardsStartBtnLabelResID = R.string.aldefen_hide_location_welcome_card_button
    }

    override fun onWelcomeCardEnded() {
        VpnPrefs.getInstance().HIDE_LOCATION_SHOW_WELCOME_CARD.set(false)
    }

    override fun firstTimeShown(): Boolean =
        VpnPrefs.getInstance().HIDE_LOCATION_SHOW_WELCOME_CARD.get()

}
