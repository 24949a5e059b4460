package com.renlatec.common.ui.themes

import android.content.Context
import android.content.res.Configuration

import com.renlatec.common.R

object ThemeManager {

    fun getCurrentThemeType(context: Context): ThemeType {
        val selectedTheme = ThemePreferences.SELECTED_THEME.get()
        // SYSTEM_CHOICE means the device's night mode decides between the dark and light themes.
        return if (selectedTheme == ThemePreferences.SYSTEM_CHOICE) {
            if (context.resources.configuration.uiMode and
                    Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES) {
                ThemeType.RENLATEC_DARK
            } else {
                ThemeType.RENLATEC_LIGHT
            }
        } else {
            // Any other stored value must exactly match a ThemeType name, or valueOf throws
            // IllegalArgumentException.
            ThemeType.valueOf(selectedTheme)
        }
    }

    /**
     * Return a resource id of a default theme based on current theme options. This does not take
     * into account any overlay themes applied within the activity.
     *
     * @param themeType current theme type
     * @return @StyleRes int
     */
    fun resolveCurrentDefaultTheme(themeType: ThemeType): Int {
        // The when is exhaustive, so a new ThemeType will not compile until it is mapped to a
        // style here.
        return when (themeType) {
            ThemeType.RENLATEC_LIGHT -> R.style.RenlaTecAppTheme
            ThemeType.RENLATEC_DARK -> R.style.RenlaTecAppTheme_Dark
            ThemeType.RENLATEC_ESET -> R.style.RenlaTecAppTheme_Eset
        }
    }
}
