/*
 * Shows the theme options from the view model as a radio list. Picking one passes the choice to
 * the view model and then relaunches the app from its root.
 */
package com.renlatec.common.ui.themes.ui

import android.os.Bundle

import androidx.activity.viewModels
import androidx.recyclerview.widget.RecyclerView

import com.renlatec.common.R
import com.renlatec.common.locale.view.RenlaTecBaseActivity
import com.renlatec.common.ui.CommonViews
import com.renlatec.common.ui.adapters.RenlaTecRadioGroupAdapter
import com.renlatec.common.ui.model.RadioItemModel
import com.renlatec.common.ui.themes.viewModel.RenlaTecThemeSettingsViewModel
import com.renlatec.common.util.IntentUtilsKt.relaunchAppFromRoot

/**
 * An activity that allows the user to choose a different theme for application UI.
 */

class RenlaTecThemeSettingsActivity : RenlaTecBaseActivity() {

    private lateinit var commonViews: CommonViews
    private lateinit var recyclerView: RecyclerView
    private lateinit var radioGroupAdapter: RenlaTecRadioGroupAdapter

    /**
     * Created lazily by viewModels() on first access and kept across configuration changes.
     */
    private val viewModel: RenlaTecThemeSettingsViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before initView, because initThemes looks up R.id.themes in it.
        setContentView(R.layout.renlatec_change_theme_layout)
        initView()
    }

    private fun initView() {
        commonViews = CommonViews(this)
        initToolbar()
        initThemes()
    }

    private fun initToolbar() {
        commonViews.toolbar.apply {
            setTitle(R.string.renlatec_change_theme_toolbar)
            setBackIcon()
        }
    }

    private fun initThemes() {
        recyclerView = findViewById(R.id.themes)
        val options = viewModel.options
        radioGroupAdapter = RenlaTecRadioGroupAdapter(options, object :
                RenlaTecRadioGroupAdapter.RadioGroupListener {
            override fun onSelectionChanged(id: Any) {
                // Each selection change goes to the view model first, and only then is the app
                // relaunched from its root.
                viewModel.onSelectionChanged(id)
                relaunchAppFromRoot(this@RenlaTecThemeSettingsActivity)
            }

            override fun onExtraAreaClick(item: RadioItemModel) {
                // no-op
            }

        })
        // Sets the initially checked option from the view model before the adapter is attached to
        // the list.
        radioGroupAdapter.setCurrentSelection(viewModel.currentSelection)

        recyclerView.adapter = radioGroupAdapter
    }

}
