/*
 * Base activity for the security center that maps the app theme type to this module's light or
 * dark style, and falls back to the light style for any other type.
 */
package com.renlatec.securitycenter.views.activities

import com.renlatec.common.locale.view.RenlaTecBaseActivity
import com.renlatec.common.ui.themes.ThemeType
import com.renlatec.securitycenter.R

open class SecurityCenterBaseActivity : RenlaTecBaseActivity() {

    override fun resolveCurrentTheme(themeType: ThemeType) = when (themeType) {
        ThemeType.RENLATEC_LIGHT -> R.style.SecurityCenterTheme
        ThemeType.RENLATEC_DARK -> R.style.SecurityCenterTheme_Dark
        else -> R.style.SecurityCenterTheme
    }

}
