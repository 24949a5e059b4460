/*
 * Stores the chosen theme name in its own preferences file through RxSharedPreferences.
 */
package com.renlatec.common.ui.themes

import com.f2prateek.rx.preferences2.Preference
import com.f2prateek.rx.preferences2.RxSharedPreferences
import com.renlatec.common.preferences.RxPreferencesHelper

object ThemePreferences {

    const val PREFS_NAME = "ThemePreferences"
    val rxPrefs: RxSharedPreferences =
        RxPreferencesHelper.create(PREFS_NAME)

    const val SYSTEM_CHOICE = "SYSTEM_CHOICE"

    /**
     * Unset means SYSTEM_CHOICE; any other stored value must be a ThemeType name.
     */
    val SELECTED_THEME: Preference<String> = rxPrefs.getString("selected_theme", SYSTEM_CHOICE)
}
