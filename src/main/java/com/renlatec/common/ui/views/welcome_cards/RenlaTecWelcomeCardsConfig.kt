/*
 * Creates the boolean configuration value keyed show_welcome_card, passing true, which the welcome
 * cards manager reads.
 */
package com.renlatec.common.ui.views.welcome_cards

import com.renlatec.common.config.ConfigurationManager

class RenlaTecWelcomeCardsConfig {
    companion object {
        private val configManager = ConfigurationManager.instance()
        var SHOW_WELCOME_CARD : ConfigurationManager.ConfigurationValue<Boolean>? = configManager.createBoolean("show_welcome_card", true);
    }
}
