package com.garlavo.views.activities;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garlavo.R;
import com.garlavo.models.MyBrowserSearchEngine;
import com.garlavo.viewmodels.MyBrowserSearchEngineViewModel;
import com.garlavo.views.adapters.MyBrowserSearchEnginesAdapter;
import com.renlatec.common.locale.view.RenlaTecBaseActivity;
import com.renlatec.common.ui.views.RenlaTecToolbar;

import java.util.ArrayList;

/**
 * Render list of search engines default available in the application.
 */
public class MyBrowserSearchEnginesActivity extends RenlaTecBaseActivity {

    private RecyclerView mRecyclerView;
    private ArrayList<MyBrowserSearchEngine> mSearchEngines;
    private MyBrowserSearchEngineViewModel mViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);    
        // The layout must be set before initView, which looks up views by id.
        this.setContentView(R.layout.mybrowser_search_engines_layout);

        // Built with new rather than through a ViewModelProvider, so each onCreate gets a fresh
        // instance.
        mViewModel = new MyBrowserSearchEngineViewModel();

        initView();
    }

    /**
     * Initializes the view components in the layout
     */
    private void initView() {
        initToolbar();
        initEngineList();
    }

    /**
     * Sets up the toolbar in the activity
     */
    private void initToolbar() {
        RenlaTecToolbar toolbar = findViewById(R.id.renlatec_toolbar);
        toolbar.setBackIcon();
        toolbar.setTitle(getString(R.string.mybrowser_search_engine));
        setSupportActionBar(toolbar);
    }

    /**
     * Loads the list of search engines to a recycler view
     */
    private void initEngineList() {
        mRecyclerView = findViewById(R.id.searchEngineList);

        // The default is read once, so the highlight shows the choice at the moment the list was
        // built.
        String defaultFocusEngineName = mViewModel.getFocusDefaultSearchEngine(); // get default
        mSearchEngines = mViewModel.getFocusMozillaSearchEngines(); // get full list

        // Initialize adapter
        MyBrowserSearchEnginesAdapter mAdapter = new MyBrowserSearchEnginesAdapter(this, mSearchEngines, defaultFocusEngineName, searchEngine -> {
            // Finishing returns to the caller; MyBrowserSettingsActivity reruns initView in
            // onResume and so shows the new default.
            mViewModel.setFocusDefaultSearchEngine(searchEngine.getEngineName()); // update the default
            finish();    // close this activity
        });

        // Populate recycler view with list
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }
}
