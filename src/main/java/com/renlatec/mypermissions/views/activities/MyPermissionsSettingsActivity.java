/*
 * Shows a settings screen where the user picks a notification policy from a radio list. The
 * options, the current choice and every change go through MyPermissionsSettingsViewModel. onCreate
 * gets the view model first, builds the views in initView and only then wires the shared streams
 * in observeViewModel, because that step uses the CommonViews that initView creates. A list dialog
 * offering the same options can also report a choice through onDialogResult, which maps the
 * returned index back onto the view model's option list.
 */
package com.renlatec.mypermissions.views.activities;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.mypermissions.core.R;
import com.renlatec.common.locale.view.RenlaTecBaseActivity;
import com.renlatec.common.resource.StringModel;
import com.renlatec.common.ui.CommonViews;
import com.renlatec.common.ui.adapters.RenlaTecRadioGroupAdapter;
import com.renlatec.common.ui.dialogs.RenlaTecDialogListener;
import com.renlatec.common.ui.dialogs.RenlaTecListDialogFragment;
import com.renlatec.common.ui.model.RadioItemModel;
import com.renlatec.common.ui.views.RenlaTecToolbar;
import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.mypermissions.viewmodels.MyPermissionsSettingsViewModel;
import com.renlatec.old.mypermissions.consts.NotificationPolicy;

import java.util.ArrayList;
import java.util.List;

public class MyPermissionsSettingsActivity extends RenlaTecBaseActivity implements RenlaTecDialogListener {

    private static final String NOTIFICATION_POLICY_POPUP_TAG = "notification_policy_POPUP_TAG";

    private static final String TAG = "MyPermissionsSettingsActivity";
    private MyPermissionsSettingsViewModel mViewModel;
    private RecyclerView mRvRadioList;
    private RenlaTecRadioGroupAdapter mRadioAdapter;
    private CommonViews mCommonViews;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model must exist before initView, which reads its options and current selection
        // to build the radio list.
        mViewModel = ViewModelProviders.of(this).get(MyPermissionsSettingsViewModel.class);
        setContentView(R.layout.permissions_settings_activity);

        initView();
        observeViewModel();
    }

    private void initView() {
        mCommonViews = new CommonViews(this);

        RenlaTecToolbar toolbar = findViewById(R.id.renlatec_toolbar);
        toolbar.setTitle(R.string.mypermissions_settings_toolbar_title);
        toolbar.setBackIcon();

        // Each option becomes one radio item whose payload is the NotificationPolicy itself and
        // whose label comes from its labelId, so the selection callback can hand the item straight
        // back to the view model.
        List<NotificationPolicy> notificationPolicyOptions = mViewModel.getNotificationPolicyOptions();
        List<RadioItemModel> radioItemList = new ArrayList<>(notificationPolicyOptions.size());

        for (NotificationPolicy notificationPolicyOption : notificationPolicyOptions) {
            radioItemList.add(new RadioItemModel(notificationPolicyOption, new StringModel(notificationPolicyOption.labelId)));
        }

        mRadioAdapter = new RenlaTecRadioGroupAdapter(radioItemList, new RenlaTecRadioGroupAdapter.RadioGroupListener() {
            @Override
            public void onSelectionChanged(Object item) {
                // The item is the NotificationPolicy stored in the RadioItemModel built above, so
                // the cast matches how the list was filled.
                mViewModel.setNotificationPolicy((NotificationPolicy)item);
            }

            @Override
            public void onExtraAreaClick(RadioItemModel item) {

            }
        });

        mRadioAdapter.setShowExtraClickableArea(false);

        // The current selection is read once from the LiveData value at setup; the radio list is
        // not bound here to later changes of that value.
        mRadioAdapter.setCurrentSelection(mViewModel.getNotificationPolicySelection().getValue());
        mRvRadioList = findViewById(R.id.rvRadioList);
        mRvRadioList.setAdapter(mRadioAdapter);
    }

    private void observeViewModel() {
        // Depends on mCommonViews having been created in initView, which is why onCreate calls
        // initView first.
        mCommonViews.observeCommonStreams(mViewModel.getCommonStreams());
    }

    private void showNotificationPolicyPopup() {
        RenlaTecListDialogFragment dialogFragment = new RenlaTecListDialogFragment();
        dialogFragment.setShowXButton(true);
        dialogFragment.setDialogAreaSolidBackground(true);
        dialogFragment.setCancelOnBackgroundClick(true);
        dialogFragment.setTitleText(getString(R.string.mypermissions_notification_policy_title));
        List<NotificationPolicy> notificationPolicyOptions = mViewModel.getNotificationPolicyOptions();
        ArrayList<String> labels = new ArrayList<>();

        // Labels are added in the same order as the option list, so a dialog row index equals the
        // index of its policy in getNotificationPolicyOptions.
        for (NotificationPolicy notificationPolicyOption : notificationPolicyOptions) {
            labels.add(getString(notificationPolicyOption.labelId));
        }

        dialogFragment.setItemList(labels);

        NotificationPolicy notificationPolicy = mViewModel.getNotificationPolicySelection().getValue();
        // indexOf returns -1 when the current policy is not among the options, and that value is
        // passed to the dialog unchanged.
        int currentSelectionIndex = notificationPolicyOptions.indexOf(notificationPolicy);
        dialogFragment.setCurrentSelection(currentSelectionIndex);

        RenlaTecUiUtils.showDialogWithTransition(this, dialogFragment, NOTIFICATION_POLICY_POPUP_TAG);
    }

    @Override
    public void onDialogCancel(String tag, Bundle extra) {

    }

    @Override
    public void onDialogResult(String dialogTag, int buttonIndex, Bundle extra) {
        MPRLog.d(TAG, "onDialogResult() called with: dialogTag = [" + dialogTag + "], buttonIndex = [" + buttonIndex + "], extraData = [" + extra + "]");
        // Only results from the notification policy dialog are handled; buttonIndex is the row
        // index, so 1 selects the second option from getNotificationPolicyOptions.
        if (dialogTag.equals(NOTIFICATION_POLICY_POPUP_TAG)) {
            NotificationPolicy policy = mViewModel.getNotificationPolicyOptions().get(buttonIndex);
            mViewModel.setNotificationPolicy(policy);
        }
    }
}
