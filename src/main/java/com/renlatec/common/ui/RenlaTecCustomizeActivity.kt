/*
 * Shows a customization settings screen with a toolbar and two icon-and-text rows. One row opens
 * the theme settings activity and the other opens the language change activity. Each row is wired
 * through RenlaTecUiUtils.setupIconTextPair with its icon, its label and a click lambda.
 */
package com.renlatec.common.ui

import android.content.Intent
import android.os.Bundle

import com.renlatec.common.R
import com.renlatec.common.locale.view.RenlaTecBaseActivity
import com.renlatec.common.locale.view.RenlaTecChangeLanguageActivity
import com.renlatec.common.ui.themes.ui.RenlaTecThemeSettingsActivity
import com.renlatec.common.ui.views.RenlaTecToolbar
import com.renlatec.common.util.RenlaTecUiUtils

class RenlaTecCustomizeActivity : RenlaTecBaseActivity() {
    companion object {
        private const val TAG = "CustomizeSettingsActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.renlatec_customize_activity)
        // Must follow setContentView, because initView looks up the toolbar and both rows by id in
        // the inflated layout.
        initView()
    }

    private fun initView() {
        val toolbar = findViewById<RenlaTecToolbar>(R.id.renlatec_toolbar)
        toolbar.setTitle(getString(R.string.renlatec_customize))
        toolbar.setBackIcon()

        // The lambda starts the theme screen on top of this one without finishing it, so back
        // returns here.
        RenlaTecUiUtils.setupIconTextPair(findViewById(R.id.theme_settings), R.drawable.ic_themes, R.string.renlatec_theme) {
            openThemeSettingsScreen()
        }
        RenlaTecUiUtils.setupIconTextPair(findViewById(R.id.language_settings), R.drawable.ic_renlatec_language, R.string.renlatec_language) {
            openChangeLanguageScreen()
        }
    }

    private fun openThemeSettingsScreen() {
        startActivity(Intent(this, RenlaTecThemeSettingsActivity::class.java))
    }

    private fun openChangeLanguageScreen() {
        startActivity(Intent(this, RenlaTecChangeLanguageActivity::class.java))
    }
}
