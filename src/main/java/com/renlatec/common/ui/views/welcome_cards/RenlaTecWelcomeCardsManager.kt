/*
 * Singleton that reads the remote welcome-card flag and starts the welcome card stack activity. It
 * packs the card text, title, logo and button label resource IDs, plus a toolbar logo ID shared by
 * all launches, into intent extras.
 */
package com.renlatec.common.ui.views.welcome_cards

import android.content.Intent
import androidx.appcompat.app.AppCompatActivity

class RenlaTecWelcomeCardsManager private constructor()
{
    companion object {
        /**
         * HOLDER is initialized on first access and the lazy delegate caches it, so every caller
         * gets the same instance.
         */
        val instance by lazy { HOLDER.instance }
    }

    private object HOLDER {
        val instance = RenlaTecWelcomeCardsManager()
    }

    /**
     * Sent as the toolbar logo extra on every launch; it stays 0 if never assigned.
     */
    var globalToolbarLogoResID: Int = 0

    /**
     * Returns null when the config value itself is null, otherwise its current value.
     */
    fun showWelcomeCardRemote(): Boolean? {
        return RenlaTecWelcomeCardsConfig.SHOW_WELCOME_CARD?.get()
    }

    fun startWelcomeCardActivity(activity: AppCompatActivity, cardsTextsResID: Int, cardsTitleResID: Int, cardsLogoResID: Int, cardsStartBtnLabelResID: Int) {
        val intent = Intent(activity, RenlaTecWelcomeCardStackView::class.java)
        intent.putExtra("card_text_res_id", cardsTextsResID)
        intent.putExtra("card_title_res_id", cardsTitleResID)
        intent.putExtra("card_logo_res_id", cardsLogoResID)
        intent.putExtra("card_toolbar_logo_res_id", globalToolbarLogoResID)
        intent.putExtra("cards_start_button_label_res_id", cardsStartBtnLabelResID)
        // The result comes back in the caller's onActivityResult with REQUEST_CODE_SHOW_WELCOME_CARD.
        activity.startActivityForResult(intent, RenlaTecWelcomeCardStackView.REQUEST_CODE_SHOW_WELCOME_CARD)
    }


}
