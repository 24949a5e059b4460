/*
 * Backs a theme picker. options builds three radio items: a system choice plus the light and dark
 * ThemeType names. currentSelection reads the stored choice from ThemePreferences, and
 * onSelectionChanged writes the picked id back before notifying RenlaTecSettingsManager. The item
 * ids are the same strings that get stored, so a stored value lines up with one of the item ids.
 */
package com.renlatec.common.ui.themes.viewModel

import android.util.Log

import androidx.lifecycle.ViewModel

import com.renlatec.common.R
import com.renlatec.common.arch.ICommonStreams
import com.renlatec.common.arch.ViewModelExtensions
import com.renlatec.common.resource.StringModel
import com.renlatec.common.ui.model.RenlaTecSettingsManager
import com.renlatec.common.ui.model.RadioItemModel
import com.renlatec.common.ui.themes.ThemePreferences
import com.renlatec.common.ui.themes.ThemeType

class RenlaTecThemeSettingsViewModel : ViewModel() {
    private val extensions = ViewModelExtensions()

    fun getCommonStreams():ICommonStreams = extensions

    /**
     * A new list is built on every read, always in the order system, light, dark.
     */
    val options: List<RadioItemModel>
        get() {
            val options = mutableListOf<RadioItemModel>()
            options.add(
                RadioItemModel(
                    "SYSTEM_CHOICE",
                    StringModel(R.string.renlatec_change_theme_system)
                )
            )
            options.add(
                RadioItemModel(
                    ThemeType.RENLATEC_LIGHT.name,
                    StringModel(R.string.renlatec_change_theme_light)
                )
            )
            options.add(
                RadioItemModel(
                    ThemeType.RENLATEC_DARK.name,
                    StringModel(R.string.renlatec_change_theme_dark)
                )
            )
            return options
        }

    val currentSelection: String
        get() = ThemePreferences.SELECTED_THEME.get()

    fun onSelectionChanged(id: Any) {
        Log.d(
            TAG,
            "onSelectionChanged() called with: id = $id"
        )
        // The cast throws ClassCastException for a non-String id; every id that options produces
        // is a String.
        val themeChoice = id as String
        // The preference is written before the manager is told, so the new value is already stored
        // when onThemeChanged runs.
        ThemePreferences.SELECTED_THEME.set(themeChoice)
        RenlaTecSettingsManager.onThemeChanged(themeChoice)
    }

    companion object {
        private const val TAG = "ThemeSettingsViewModel"
    }
}
