/*
 * Decides whether to launch the welcome card screen. Subclasses supply the first-time check, the
 * card text and an end callback, while the title, start button label and logo resource IDs come
 * from fields that must be set before the call.
 */
package com.renlatec.common.ui.views.welcome_cards

import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity

abstract class RenlaTecBaseWelcomeCardsHelper {

    @StringRes abstract fun getCardText(): Int

    abstract fun firstTimeShown(): Boolean

    var cardTitleResID: Int = 0

    var cardsStartBtnLabelResID: Int = 0

    var cardsLogoResID : Int = 0

    abstract fun onWelcomeCardEnded()

    fun showWelcomeCardsIfNeeded(activity: AppCompatActivity) : Boolean {
        val showWelcomeCards = firstTimeShown();

        if (showWelcomeCards) {
            val showWelcomeCardRemote = RenlaTecWelcomeCardsManager.instance.showWelcomeCardRemote();
            // The !! throws if the remote flag is null. When the flag is false, onWelcomeCardEnded
            // runs at once and false is returned.
            if (showWelcomeCardRemote!!) {
                RenlaTecWelcomeCardsManager.instance.startWelcomeCardActivity(activity, getCardText(), cardTitleResID, cardsLogoResID, cardsStartBtnLabelResID)
                return true;
            } else {
                onWelcomeCardEnded();
            }
        }
        return false;
    }
}
