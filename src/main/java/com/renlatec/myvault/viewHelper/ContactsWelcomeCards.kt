/*
 * Supplies the contacts welcome card's title, logo, button label and text as resource IDs to the
 * shared base helper, and keeps whether the card still shows in the CONTACTS_SHOW_WELCOME_CARD
 * preference.
 */
package com.renlatec.myvault.viewHelper

import com.renlatec.common.ui.views.welcome_cards.RenlaTecBaseWelcomeCardsHelper
import com.renlatec.myvault.R
import com.renlatec.myvault.preferences.VaultPrefs

class ContactsWelcomeCards : RenlaTecBaseWelcomeCardsHelper() {
    init {
        cardTitleResID = R.string.myvault_contacts_welcome_card_title
        cardsLogoResID = R.drawable.ic_contacts_welcome_card_logo
        cardsStartBtnLabelResID = R.string.myvault_contacts_welcome_card_button
    }

    override fun getCardText(): Int {
        return R.string.myvault_contacts_welcome_card_text
    }

    /**
     * Clearing the flag makes later firstTimeShown calls return false.
     */
    override fun onWelcomeCardEnded() {
        VaultPrefs.getInstance().CONTACTS_SHOW_WELCOME_CARD.set(false)
    }

    override fun firstTimeShown(): Boolean {
        return VaultPrefs.getInstance().CONTACTS_SHOW_WELCOME_CARD.get()
    }
}
