/*
 * Supplies the permissions feature's welcome card text and its shown-once state to the shared
 * welcome-card helper. firstTimeShown stays true until onWelcomeCardEnded stores
 * WELCOME_CARD_SHOWN in MyPermissionsPrefs.
 */
package com.renlatec.mypermissions.views

import com.mypermissions.core.R
import com.renlatec.common.ui.views.welcome_cards.RenlaTecBaseWelcomeCardsHelper
import com.renlatec.mypermissions.prefs.MyPermissionsPrefs

class MyPermissionsWelcomeCards : RenlaTecBaseWelcomeCardsHelper() {

    override fun getCardText(): Int {
        return R.string.mypermissions_welcome_card_text
    }

    override fun onWelcomeCardEnded() {
        MyPermissionsPrefs.instance().WELCOME_CARD_SHOWN.set(true)
    }

    override fun firstTimeShown(): Boolean {
        return !MyPermissionsPrefs.instance().WELCOME_CARD_SHOWN.get()
    }

    /**
     * Fills the title, logo and button-label fields inherited from the base helper.
     */
    init {
        cardTitleResID = R.string.mypermissions_card_title
        cardsLogoResID = R.drawable.mypermissions_card_tutorial_icon
        cardsStartBtnLabelResID = R.string.mypermissions_card_button
    }
}
