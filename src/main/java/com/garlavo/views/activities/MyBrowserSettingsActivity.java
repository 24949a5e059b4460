/*
 * Settings screen that shows the current default search engine and five blocking switches, each
 * read from and written to the shared MyBrowserSettingsManager. It extends the search-engines
 * activity, so super.onCreate first builds that screen and then setContentView swaps in the
 * settings layout. The views are wired again on every onResume, so the engine name reflects a
 * choice made in the engine list that the header opens.
 */
package com.garlavo.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.garlavo.R;
import com.garlavo.managers.MyBrowserSettingsManager;
import com.renlatec.common.ui.views.RenlaTecToolbar;

/**
 * MyBrowser Settings Activity
 */
public class MyBrowserSettingsActivity extends MyBrowserSearchEnginesActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the layout set by the parent's onCreate; the parent's private initView already
        // ran against its own layout, so every view looked up below comes from this one.
        setContentView(R.layout.mybrowser_settings_layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Wiring in onResume instead of onCreate refreshes the shown default after returning from
        // the engine list, where a tap updates the manager and finishes.
        initView();
    }

    /**
     * Renders the settings view components
     */
    private void initView() {
        initToolbar();

        MyBrowserSettingsManager settingsManager = MyBrowserSettingsManager.getInstance();

        // Display default search engine
        TextView searchEngineName = findViewById(R.id.searchEngineName);
        String defaultSearchEngine = settingsManager.getDefaultSearchEngine();
        // A null or empty name leaves whatever text the layout gives the field.
        if (!TextUtils.isEmpty(defaultSearchEngine)) {
            searchEngineName.setText(defaultSearchEngine);
        }

        // Click action from layout header, launches new activity containing other search engines to choose
        findViewById(R.id.searchEngineOverlayContainer).setOnClickListener(view -> startActivity(new Intent(this, MyBrowserSearchEnginesActivity.class)));


        /*
         *  Render tracker preferences
         * */
        final View blockAdsLayout = findViewById(R.id.blockAds);
        ((TextView) blockAdsLayout.findViewById(R.id.title)).setText(R.string.mybrowser_settings_block_ads);
        // Every row uses the same child ids, so title and switch are looked up inside their own
        // row; a lookup on the activity would find the first row's views each time.
        SwitchCompat blockAdsSwitch = blockAdsLayout.findViewById(R.id.switchBtn);
        blockAdsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> settingsManager.setBlockAdTrackers(isChecked));
        // The listener is attached before setChecked, so when the stored value differs from the
        // switch's current state it fires and writes that same value back.
        blockAdsSwitch.setChecked(settingsManager.shouldBlockAdTrackers());

        final View blockAnalyticsLayout = findViewById(R.id.blockAnalytics);
        ((TextView) blockAnalyticsLayout.findViewById(R.id.title)).setText(R.string.mybrowser_settings_block_analytics);
        SwitchCompat blockAnalyticsSwitch = blockAnalyticsLayout.findViewById(R.id.switchBtn);
        blockAnalyticsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> settingsManager.setBlockAnalyticTrackers(isChecked));
        // Same listener-then-state order as the ad switch, for analytics trackers.
        blockAnalyticsSwitch.setChecked(settingsManager.shouldBlockAnalyticTrackers());

        final View blockSocialLayout = findViewById(R.id.blockSocial);
        ((TextView) blockSocialLayout.findViewById(R.id.title)).setText(R.string.mybrowser_settings_block_social);
        SwitchCompat blockSocialSwitch = blockSocialLayout.findViewById(R.id.switchBtn);
        blockSocialSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> settingsManager.setBlockSocialTrackers(isChecked));
        blockSocialSwitch.setChecked(settingsManager.shouldBlockSocialTrackers());

        final View blockOtherLayout = findViewById(R.id.blockOther);
        ((TextView) blockOtherLayout.findViewById(R.id.title)).setText(R.string.mybrowser_settings_block_other);
        SwitchCompat blockOtherSwitch = blockOtherLayout.findViewById(R.id.switchBtn);
        blockOtherSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> settingsManager.setBlockOtherTrackers(isChecked));
        blockOtherSwitch.setChecked(settingsManager.shouldBlockOtherTrackers());

        final View blockWebFonts = findViewById(R.id.blockFonts);
        ((TextView) blockWebFonts.findViewById(R.id.title)).setText(R.string.mybrowser_settings_block_fonts);
        SwitchCompat blockWebFontsSwitch = blockWebFonts.findViewById(R.id.switchBtn);
        blockWebFontsSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> settingsManager.setBlockWebFonts(isChecked));
        blockWebFontsSwitch.setChecked(settingsManager.shouldBlockWebFonts());
    }

    /**
     * Loads the toolbar
     */
    private void initToolbar() {
        // Same setup as the parent's toolbar, but with the settings title; it runs again on each
        // resume.
        RenlaTecToolbar toolbar = findViewById(R.id.renlatec_toolbar);
        toolbar.setBackIcon();
        toolbar.setTitle(getString(R.string.mybrowser_settings));
        setSupportActionBar(toolbar);
    }
}
