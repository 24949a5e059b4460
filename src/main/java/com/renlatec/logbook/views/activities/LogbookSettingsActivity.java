/*
 * Settings screen for the logbook. It offers the capture mode (all attempts or failed only), the
 * number of days to keep, disabling the logbook, and, in debug builds only, clearing all entries.
 * Every change is handed to LogbookSettingsViewModel, and the screen observes only the
 * days-to-keep value and the common streams. The disable and days choices go through dialogs whose
 * results come back to onDialogResult, keyed by tag. Both a confirmed disable and the back button
 * call onFinishRequested rather than finishing the activity directly.
 */
package com.renlatec.logbook.views.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.common.locale.view.RenlaTecBaseActivity;
import com.renlatec.common.resource.StringModel;
import com.renlatec.common.ui.CommonViews;
import com.renlatec.common.ui.adapters.RenlaTecRadioGroupAdapter;
import com.renlatec.common.ui.dialogs.RenlaTecAlertDialogFragment;
import com.renlatec.common.ui.dialogs.RenlaTecDialogListener;
import com.renlatec.common.ui.model.RadioItemModel;
import com.renlatec.common.ui.views.RenlaTecToolbar;
import com.renlatec.common.util.DebugLevelManager;
import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.logbook.managers.LogbookEntriesManager;
import com.renlatec.logbook.viewmodels.LogbookSettingsViewModel;
import com.renlatec.securitycenter.R;

import java.util.Arrays;
import java.util.List;

public class LogbookSettingsActivity extends RenlaTecBaseActivity implements RenlaTecDialogListener
{
  private static final String TAG = "LogbookSettingsActivity";
  /**
   * Tags let onDialogResult tell the disable confirmation from the days picker.
   */
  private static final String DISABLE_POPUP_TAG = "DISABLE_POPUP_TAG";
  private static final String DAYS_POPUP_TAG = "DAYS_POPUP_TAG";

  private RecyclerView mRvCaptureSetting;
  private ConstraintLayout mSettingDaysToKeepClickable;
  private TextView mTvNumDays;
  private Button mBtnDisable;

  private Button mBtnClearAll;

  private LogbookSettingsViewModel mViewModel;
  private RenlaTecRadioGroupAdapter mRadioAdapter;

  private CommonViews mCommonViews;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // The view model must exist before initView, because setupCaptureSettingRadioGroup reads the
    // current capture selection from it.
    mViewModel = ViewModelProviders.of(this).get(LogbookSettingsViewModel.class);

    setContentView(R.layout.logbook_settings_activity);
    initView();

    observeViewModel();
  } // onCreate()

  private void initView()
  {
    mCommonViews = new CommonViews(this);

    RenlaTecToolbar toolbar = findViewById(R.id.renlatec_toolbar);
    toolbar.setTitle(R.string.logbook_title);
    toolbar.setBackIcon();

    mRvCaptureSetting = findViewById(R.id.rvCaptureSetting);
    mSettingDaysToKeepClickable = findViewById(R.id.settingDaysToKeepClickable);
    mTvNumDays = findViewById(R.id.tvNumDays);
    mBtnDisable = findViewById(R.id.btnDisable);
    mBtnClearAll = findViewById(R.id.btnClearAll);

    setupCaptureSettingRadioGroup();

    mBtnDisable.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        showDisablePopup();
      } // onClick()
    });

    mSettingDaysToKeepClickable.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        showDaysListPopup();
      } // onClick()
    });

    // The clear-all button is made visible and wired only in debug builds. In other builds it
    // keeps whatever visibility the layout gives it.
    if (DebugLevelManager.instance().isDebugBuild())
    {
      mBtnClearAll.setVisibility(View.VISIBLE);
      mBtnClearAll.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          LogbookEntriesManager.instance().debugClearAll();
        } // onClick()
      });
    } // if
  } // initView()

  private void setupCaptureSettingRadioGroup()
  {
    // Each radio item pairs a view-model constant with its label. The selection object passed back
    // to onSelectionChanged is that constant, and it is forwarded unchanged to
    // onCaptureSettingSelection.
    List<RadioItemModel> captureSettingOptions = Arrays.asList(
      new RadioItemModel(LogbookSettingsViewModel.CAPTURE_SETTING_ALL, new StringModel(R.string.logbook_settings_all_attempts)),
      new RadioItemModel(LogbookSettingsViewModel.CAPTURE_SETTING_FAILED, new StringModel(R.string.logbook_settings_failed_only)));

    mRadioAdapter = new RenlaTecRadioGroupAdapter(captureSettingOptions, new RenlaTecRadioGroupAdapter.RadioGroupListener()
    {
      @Override
      public void onSelectionChanged(Object selection)
      {
        mViewModel.onCaptureSettingSelection(selection);
      } // onSelectionChanged()

      @Override
      public void onExtraAreaClick(RadioItemModel radioItemModel)
      {
        // no op
      } // onExtraAreaClick()
    });
    mRadioAdapter.setShowExtraClickableArea(false);
    mRadioAdapter.setShowDividerForLastItem(true);
    // The initial selection comes from the view model, so the radio group opens showing the stored
    // setting rather than a default.
    mRadioAdapter.setCurrentSelection(mViewModel.getCurrentCaptureSettingSelection());

    mRvCaptureSetting.setAdapter(mRadioAdapter);
  } // setupCaptureSettingRadioGroup()

  private void observeViewModel()
  {
    mCommonViews.observeCommonStreams(mViewModel.getCommonStreams());

    // The count is written as a plain integer, for example 7 shows as "7". The text is refreshed
    // on every LiveData change.
    mViewModel.getNumOfDaysToKeep().observe(this, (numOfDaysToKeep) -> mTvNumDays.setText(String.format("%d", numOfDaysToKeep)));
  } // observeViewModel()

  private void showDisablePopup()
  {
    RenlaTecAlertDialogFragment dialog = new RenlaTecAlertDialogFragment();
    dialog.setShowXButton(true);
    dialog.setDialogAreaSolidBackground(true);
    dialog.setCancelOnBackgroundClick(true);

    // Button index 0 is "Disable" and index 1 is "Cancel", which matches the result == 0 check in
    // onDialogResult.
    dialog.setNumberOfButtons(2);
    dialog.setButtonLabels(new String[]{getString(R.string.renlatec_button_disable), getString(R.string.renlatec_button_cancel)});
    dialog.setButtonStyles(new int[]{R.attr.MPTheme_ButtonStyle1, R.attr.MPTheme_ButtonStyle2});

    dialog.setTitleText(getString(R.string.logbook_disable_popup_title));
    dialog.setContentText(getString(R.string.logbook_disable_popup_content));

    RenlaTecUiUtils.showDialogWithTransition(this, dialog, DISABLE_POPUP_TAG);
  } // showDisablePopup()

  private void showDaysListPopup()
  {
    RenlaTecAlertDialogFragment dialog = new RenlaTecAlertDialogFragment();
    dialog.setShowXButton(true);
    dialog.setDialogAreaSolidBackground(true);
    dialog.setCancelOnBackgroundClick(true);

    dialog.setTitleText(getString(R.string.logbook_days_list_popup_title));
    // The picker is limited to between 1 and 30 days and starts at the value currently held by the
    // view model.
    dialog.setShowNumberPicker(true);
    dialog.setNumberPickerMin(1);
    dialog.setNumberPickerMax(30);
    dialog.setNumberPickerValue(mViewModel.getNumOfDaysToKeep().getValue());

    // There is only a Done button, so any result from this dialog saves the picked value. Closing
    // it with X or by tapping the background goes to onDialogCancel instead, so nothing is saved.
    dialog.setNumberOfButtons(1);
    dialog.setButtonLabels(new String[]{getString(R.string.renlatec_button_done)});
    dialog.setButtonStyles(new int[]{R.attr.MPTheme_ButtonStyle1});

    RenlaTecUiUtils.showDialogWithTransition(this, dialog, DAYS_POPUP_TAG);
  } // showDaysListPopup()

  @Override
  public void onDialogResult(String dialogTag, int result, Bundle extra)
  {
    MPRLog.d(TAG, "onDialogResult() called with: dialogTag = [" + dialogTag + "], buttonIndex = [" + result + "], extraData = [" + extra + "]");

    if (dialogTag.equals(DISABLE_POPUP_TAG))
    {
      // Only index 0 ("Disable") turns the logbook off. The flag is set before onFinishRequested
      // so the change is made before leaving. Cancel, index 1, does nothing.
      if (result == 0)
      {
        mViewModel.setLogbookEnabled(false);
        mViewModel.onFinishRequested();
      } // if
    }
    else if (dialogTag.equals(DAYS_POPUP_TAG))
    {
      // The picked number is read from the dialog's extra bundle under this key.
      mViewModel.setNumOfDaysToKeep(extra.getInt("EXTRA_NUMBER_PICKER_RESULT"));
    } // if-else if
  } // onDialogResult()

  @Override
  public void onDialogCancel(String dialogTag, Bundle extra)
  {
    // no op
  } // onDialogCancel()

  /**
   * super is not called, so back does not finish the activity here. Leaving is handed to the view
   * model's onFinishRequested, the same path a confirmed disable takes.
   */
  @Override
  public void onBackPressed()
  {
    mViewModel.onFinishRequested();
  }
} // class LogbookSettingsActivity
