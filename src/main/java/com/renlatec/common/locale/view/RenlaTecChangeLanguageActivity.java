/*
 * Screen that lists the app's languages as a radio group and switches the app language on
 * selection. On open, it records the device language and the current app language and logs an open
 * event. A selection is passed to RenlaTecLocaleViewModel, a change event is logged, and the app
 * is relaunched from its root. The locale fields are filled in onCreate before the list exists, so
 * the change event can always report the language in use when the screen opened.
 */
package com.renlatec.common.locale.view;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.common.R;
import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.analytics.util.AnalyticsConstants;
import com.renlatec.common.locale.manager.RenlaTecLocaleManager;
import com.renlatec.common.locale.viewModel.RenlaTecLocaleViewModel;
import com.renlatec.common.ui.CommonViews;
import com.renlatec.common.ui.adapters.RenlaTecRadioGroupAdapter;
import com.renlatec.common.ui.model.RadioItemModel;
import com.renlatec.common.ui.views.RenlaTecToolbar;
import com.renlatec.common.util.IntentUtilsKt;
import com.renlatec.common.util.log.MPRLog;

import java.util.List;

public class RenlaTecChangeLanguageActivity extends RenlaTecBaseActivity {

    private static final String TAG = "RenlaTecChangeLanguageActivity";
    private RenlaTecLocaleViewModel mViewModel;
    private CommonViews mCommonViews;
    private RecyclerView mRecyclerView;
    private RenlaTecRadioGroupAdapter mRadioGroupAdapter;
    private AnalyticsManager mAnalyticsManager;
    private String deviceLocale;
    private String appLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.renlatec_change_language_layout);

        // ViewModelProviders scopes the view model to this activity, so the same instance is
        // returned across configuration changes.
        mViewModel = ViewModelProviders.of(this).get(RenlaTecLocaleViewModel.class);
        mAnalyticsManager = AnalyticsManager.getInstance();

        // Must run before initView. It fills deviceLocale and appLocale, which
        // reportLanguageChanged needs once a selection is made.
        reportScreenOpened();

        initView();
    }

    private void initView() {
        mCommonViews = new CommonViews(this);

        initToolbar();
        initLocaleList();
    }

    private void initToolbar() {
        RenlaTecToolbar toolbar = mCommonViews.getToolbar();
        toolbar.setTitle(R.string.renlatec_change_language_toolbar);
        toolbar.setBackIcon();
        setSupportActionBar(toolbar);
    }

    private void initLocaleList() {
        mRecyclerView = findViewById(R.id.languages);

        List<RadioItemModel> languageList = mViewModel.getLanguageList();
        mRadioGroupAdapter = new RenlaTecRadioGroupAdapter(languageList, new RenlaTecRadioGroupAdapter.RadioGroupListener() {
            @Override
            public void onSelectionChanged(Object cookie) {
                MPRLog.d(TAG, "RenlaTecChangeLanguageActivity: onSelectionChanged(): ");

                // The view model handles the selection first, so the getLocale call in
                // reportLanguageChanged reads whatever it stored. The relaunch comes last so that
                // the event is logged before the app restarts.
                mViewModel.onSelectionChanged(RenlaTecChangeLanguageActivity.this, cookie);
                reportLanguageChanged();
                IntentUtilsKt.relaunchAppFromRoot(RenlaTecChangeLanguageActivity.this);
            }

            @Override
            public void onExtraAreaClick(RadioItemModel cookie) {
                // Do Nothing
            }
        });
        // The current selection is set before the adapter is attached, so the list first draws
        // with the active language checked.
        mRadioGroupAdapter.setCurrentSelection(mViewModel.getCurrentLanguageID());
        mRecyclerView.setAdapter(mRadioGroupAdapter);
    }

    private void reportScreenOpened() {
        final RenlaTecLocaleManager localeManager = RenlaTecLocaleManager.getInstance();

        // The first system language; this can be null if the system locale list is empty.
        deviceLocale = localeManager.getDeviceSystemLocale(this);
        // The resolved language code, not the stored key. With "device_system" stored and a device
        // on "de", this records "de".
        appLocale = localeManager.getLocale();

        // report open info
        Bundle analyticsBundle = new Bundle();
        analyticsBundle.putString("device_locale", deviceLocale);
        analyticsBundle.putString("app_locale", appLocale);
        mAnalyticsManager.logEvent(AnalyticsConstants.CHANGE_LANGUAGE_OPEN, analyticsBundle);
    }

    private void reportLanguageChanged() {
        String updatedLocale = RenlaTecLocaleManager.getInstance().getLocale();

        // Report change
        Bundle analyticsBundle = new Bundle();
        analyticsBundle.putString("device_locale", deviceLocale);
        // app_prev_locale uses the value captured when the screen opened, because by this point
        // the stored locale may already hold the new selection.
        analyticsBundle.putString("app_prev_locale", appLocale);
        analyticsBundle.putString("app_locale", updatedLocale);
        mAnalyticsManager.logEvent(AnalyticsConstants.CHANGE_LANGUAGE_CHANGE_OPTION, analyticsBundle);
    }
}
