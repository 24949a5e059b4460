/*
 * Debug screen for trying out theme-related UI. Two of its buttons open the theme test screen and
 * the theme settings screen. The other two drive the shared CommonViews handlers directly: one
 * shows the loading indicator for a fixed time, the other shows a modal dialog with fixed text. No
 * view model is used, and observeViewModel has no body.
 */
package com.renlatec.ui.activity.debug

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import com.renlatec.R
import com.renlatec.common.debug.themetest.ThemeTestActivity
import com.renlatec.common.locale.view.RenlaTecBaseActivity
import com.renlatec.common.resource.StringModel
import com.renlatec.common.threading.UiHandler
import com.renlatec.common.ui.CommonViews
import com.renlatec.common.ui.themes.ui.RenlaTecThemeSettingsActivity
import com.renlatec.common.ui.views.RenlaTecToolbar

/**
 * Theme test activity
 */
class RenlaTecThemeDebugActivity : RenlaTecBaseActivity() {

    private lateinit var mCommonViews: CommonViews

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.renlatec_theme_debug_activity)

        initView()
        observeViewModel()
    }

    private fun initView() {
        // Created first because the progress and modal buttons below call its loadingHandler and
        // modalDialogHandler.
        mCommonViews = CommonViews(this)

        val toolbarTitle = findViewById<RenlaTecToolbar>(R.id.renlatec_toolbar)
        toolbarTitle.setTitle(R.string.renlatec_debug_options_theme_test)
        toolbarTitle.setBackIcon()

        val btnThemeTest = findViewById<Button>(R.id.btnThemeTest)
        btnThemeTest.setOnClickListener {
            startActivity(Intent(this, ThemeTestActivity::class.java))
        }

        val btnChangeTheme = findViewById<Button>(R.id.btnChangeTheme)
        btnChangeTheme.setOnClickListener {
            startActivity(Intent(this, RenlaTecThemeSettingsActivity::class.java))
        }

        val btnTestProgressDialog = findViewById<Button>(R.id.btnTestProgressDialog)
        btnTestProgressDialog.setOnClickListener {
            // Shows the loading indicator, then posts a hide on the shared UI handler 1500 ms
            // later. Each tap queues its own hide, so a second tap within that window is hidden by
            // the first tap's callback.
            mCommonViews.loadingHandler.handleData(true)
            UiHandler.get().postDelayed({
                mCommonViews.loadingHandler.handleData(false)
            }, 1500)
        }

        val btnTestModalDialog = findViewById<Button>(R.id.btnTestModalDialog)
        btnTestModalDialog.setOnClickListener {
            // The text is wrapped in StringModel because that is the type the modal handler takes.
            mCommonViews.modalDialogHandler.handleData(StringModel("THIS IS A TEST"))
        }
    }

    private fun observeViewModel() {

    }

    companion object {
        private const val TAG = "RenlaTecThemeTestActivity"
    }
}
