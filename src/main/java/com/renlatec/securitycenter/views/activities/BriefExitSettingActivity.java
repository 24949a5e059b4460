/*
 * Settings screen where the user picks one brief-exit option from a radio list. The options and
 * the stored choice come from BriefExitSettingsViewModel, and the adapter reports each new
 * selection back to it.
 */
package com.renlatec.securitycenter.views.activities;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.common.locale.view.RenlaTecBaseActivity;
import com.renlatec.common.ui.adapters.RenlaTecRadioGroupAdapter;
import com.renlatec.common.ui.model.RadioItemModel;
import com.renlatec.common.ui.views.RenlaTecToolbar;
import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.securitycenter.R;
import com.renlatec.securitycenter.interfaces.LockScreenBehavior;
import com.renlatec.securitycenter.viewmodels.BriefExitSettingsViewModel;

import java.util.List;

public class BriefExitSettingActivity extends RenlaTecBaseActivity implements LockScreenBehavior {

    private RenlaTecRadioGroupAdapter mRadioGroupAdapter;
    private RecyclerView mRadioGroupView;
    private BriefExitSettingsViewModel mViewModel;

    /**
     * Returns FINISH_AND_POSTPONE as this screen's lock-screen behavior, unlike the lock
     * activities, which return IGNORE or POSTPONE.
     */
    @Override
    public BehaviorType getLockScreenBehavior() {
        return BehaviorType.FINISH_AND_POSTPONE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model must exist before initViews, which reads its options and its current
        // selection.
        mViewModel = ViewModelProviders.of(this).get(BriefExitSettingsViewModel.class);
        setContentView(R.layout.securitycenter_briefexit_settings);
        initViews();
    }

    private void initViews() {
        RenlaTecToolbar toolbar = RenlaTecUiUtils.getRenlaTecToolbar(this);
        toolbar.setTitle(R.string.securitycenter_briefexit_title);
        toolbar.setBackIcon();

        List<RadioItemModel> radioItems = mViewModel.getAvailableRadioOptions();
        mRadioGroupAdapter = new RenlaTecRadioGroupAdapter(radioItems, new RenlaTecRadioGroupAdapter.RadioGroupListener() {
            @Override
            public void onSelectionChanged(Object newSelection) {
                // Each change is forwarded straight to the view model; this screen keeps no
                // selection of its own.
                mViewModel.onRadioOptionSelected(newSelection);
            }

            @Override
            public void onExtraAreaClick(RadioItemModel clicked) {

            }
        });

        // Extra areas are turned off, which matches the empty onExtraAreaClick handler above.
        mRadioGroupAdapter.setShowExtraClickableArea(false);

        // The selection is set before the adapter is attached, so the first binding already marks
        // the stored option.
        mRadioGroupAdapter.setCurrentSelection(mViewModel.getSelectedRadioOptionId());

        mRadioGroupView = (RecyclerView) findViewById(R.id.brief_exit_settings_radio_group);
        mRadioGroupView.setAdapter(mRadioGroupAdapter);
    }
}
