/*
 * Runs the export-all-data flow. It launches the welcome cards as a separate activity, checks
 * storage permission, starts the export in ExportDataViewModel and shows the loader state as a
 * progress bar and a result fragment. initView observes the loader LiveData: IN_PROCESS shows
 * progress, the two DONE states choose a no-data, error or success fragment, and any other state
 * launches the welcome cards. Results from the cards activity, app settings, permission requests
 * and dialogs each lead back into exportData where the flow can go on. A back press during export
 * offers to keep running in the background or stop, using mLoaderState and
 * mIsRunningInBackgroundDialogDisplayed.
 */
package com.renlatec.myvault.views.activities.ExportData;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.locale.view.RenlaTecBaseActivity;
import com.renlatec.common.ui.dialogs.RenlaTecDialogListener;
import com.renlatec.common.ui.views.RenlaTecToolbar;
import com.renlatec.common.util.IntentUtils;
import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.myvault.R;
import com.renlatec.myvault.managers.VaultPermissionsManager;
import com.renlatec.myvault.models.Loader;
import com.renlatec.myvault.utils.VaultAnalyticsUtils;
import com.renlatec.myvault.viewHelper.VaultViewHelper;
import com.renlatec.myvault.viewModels.ExportDataViewModel;

public class VaultExportDataActivity extends RenlaTecBaseActivity implements RenlaTecDialogListener {

  /**
   * Request code for the welcome cards activity, matched in onActivityResult.
   */
  public static final int REQUEST_CODE_SHOW_EXPORT_CARDS = 2222;
  private ExportDataViewModel mExportDataViewModel;
  private ProgressBar mProgressBar;
  /**
   * The latest loader state. onBackPressed reads it to decide whether to warn that the export is
   * still running.
   */
  private Loader.LoaderState mLoaderState;
  /**
   * Set when the keep-running dialog is shown, so that a finished export can dismiss it.
   */
  private boolean mIsRunningInBackgroundDialogDisplayed;
  /**
   * True only from a recreation until the first loader emission. It stops
   * displayExportDataWelcomeCards from launching the cards again when LiveData redelivers its
   * current value to the new observer.
   */
  private boolean mActivityHasBeenRestarted = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.export_data_layout);
    mExportDataViewModel = ViewModelProviders.of(this)
        .get(ExportDataViewModel.class);
    // Check whether we're recreating a previously destroyed instance or it's the first time.
    if (savedInstanceState != null) mActivityHasBeenRestarted = true;
    initView();
  }

  private void initView() {
    initToolbar();
    mProgressBar = findViewById(R.id.progressBar);
    mExportDataViewModel.getExportDataLoaderLiveData().observe(this, loader -> {
      mLoaderState = loader.getState();
      if (loader.getState() == Loader.LoaderState.IN_PROCESS) {
        displayProgressBar();
        // Each IN_PROCESS emission replaces the container with a new progress fragment built from
        // the current total.
        displayFragment(new VaultExportDataProgressFragment(loader.getTotalItems()));
      } else if (loader.getState() == Loader.LoaderState.DONE_PROCESS
          || loader.getState() == Loader.LoaderState.DONE_PROCESS_WITH_ERROR) {
        AnalyticsManager.getInstance().logEvent(VaultAnalyticsUtils.DONE_EXPORTING);
        hideProgressBar();
        Fragment fragment;
        // A total of zero always shows the no-data fragment, even for DONE_PROCESS_WITH_ERROR.
        if (loader.getTotalItems() == 0) {
          fragment = new VaultExportDataNoDataFragment(this::resetStateAndCloseScreen);
        } else {
          if (mIsRunningInBackgroundDialogDisplayed) {//the keep-running dialog was shown during export, dismiss it now that export is done
            RenlaTecUiUtils.dismissDialogFragment(this, "keep_running_task");
          }
          // On error, the result fragment is given the view model's photo and file export
          // failures. Every result fragment closes the screen through resetStateAndCloseScreen.
          fragment = Loader.LoaderState.DONE_PROCESS_WITH_ERROR == loader.getState() ?
              new VaultExportDataErrorResultFragment(
                  mExportDataViewModel.failedToExportPhotos(),
                  mExportDataViewModel.failedToExportFiles(),
                  this::resetStateAndCloseScreen) :
              new VaultExportDataResultFragment(this::resetStateAndCloseScreen);
        }
        displayFragment(fragment);
      } else {
        // Any other loader state shows the welcome cards, starting at the first card.
        displayExportDataWelcomeCards(false);
      }
      // Cleared after the first emission, so later non-progress states may launch the cards again.
      mActivityHasBeenRestarted = false;
    });
  }

  private void exportData() {
    // Without permission, a dialog tagged "permission" is shown. Its positive result in
    // onDialogResult requests storage permission, and a grant re-enters here through
    // onRequestPermissionsResult.
    if (VaultPermissionsManager.getInstance().checkStoragePermission(this)) {
      AnalyticsManager.getInstance().logEvent(VaultAnalyticsUtils.START_EXPORTING_DATA);
      mExportDataViewModel.exportAllData();
    } else {
      VaultViewHelper.getInstance().displayPermissionsDialog(this,
          getString(R.string.myvault_files_permissions_title),
          getString(R.string.myvault_export_data_permissions_content),
          "permission");
    }
  }

  private void resetStateAndCloseScreen() {
    // The view model state is reset before the screen finishes.
    mExportDataViewModel.resetState();
    finish();
  }

  private void displayProgressBar() {
    mProgressBar.setVisibility(View.VISIBLE);
  }

  private void hideProgressBar() {
    // INVISIBLE rather than GONE keeps the bar's space in the layout.
    mProgressBar.setVisibility(View.INVISIBLE);
  }

  private void initToolbar() {
    RenlaTecToolbar renlatecToolbar = findViewById(com.renlatec.common.R.id.renlatec_toolbar);
    renlatecToolbar.setBackIcon(com.renlatec.common.R.drawable.ic_back_toolbar_transparent);
    renlatecToolbar.setTitle("");
    this.setSupportActionBar(renlatecToolbar);
  }

  private void displayExportDataWelcomeCards(boolean scrollToLastCard) {
    if (!mActivityHasBeenRestarted) {
      Intent intent = new Intent(this, VaultExportDataCardsStackView.class);
      intent.putExtra(VaultExportDataCardsStackView.EXTRA_CARDS_TEXTS_ARRAY_RES_ID, R.array.myvault_export_data_cards);
      intent.putExtra(VaultExportDataCardsStackView.EXTRA_CARDS_TITLE_RES_ID, R.string.myvault_export_data_title);
      intent.putExtra(VaultExportDataCardsStackView.EXTRA_CARDS_LOGO_RES_ID, R.drawable.ic_export);
      intent.putExtra(VaultExportDataCardsStackView.EXTRA_CARDS_START_BUTTON_LABEL_RES_ID, R.string.myvault_export_data_cards_button);
      // True when a permission dialog was cancelled, so the user goes back to the final card with
      // its start button.
      intent.putExtra(VaultExportDataCardsStackView.EXTRA_SCROLL_TO_LAST_CARD, scrollToLastCard);
      startActivityForResult(intent, REQUEST_CODE_SHOW_EXPORT_CARDS);
    }
  }

  private void displayFragment(Fragment fragment) {
    // replace keeps at most one fragment in the container, so each new state swaps out the last
    // one.
    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == REQUEST_CODE_SHOW_EXPORT_CARDS) {//welcome cards
      // The start button or reaching the end starts the export, and back closes this screen too.
      // Any other result code leaves the screen as it is.
      if (resultCode == VaultExportDataCardsStackView.RESULT_CODE_START_BUTTON_CLICKED_OR_CARDS_ENDED) {
        exportData();
      } else if (resultCode == VaultExportDataCardsStackView.RESULT_CODE_BACK_BUTTON_CLICKED) {
        finish();
      }
    } else if (requestCode == IntentUtils.REQUEST_OPEN_APP_SETTINGS) {//returned from app settings
      // Coming back from app settings retries the export, which checks the permission again.
      exportData();
    }
  }

  @Override
  public void onBackPressed() {
    // While exporting, back shows the keep-running dialog instead of leaving. In any other state
    // the view model is reset before the normal back handling.
    if (mLoaderState != null && mLoaderState == Loader.LoaderState.IN_PROCESS) {
      mIsRunningInBackgroundDialogDisplayed = true;
      VaultViewHelper.getInstance().displayKeepExportingInBackgroundDialog(this);
    } else {
      mExportDataViewModel.resetState();
      super.onBackPressed();
    }
  }

  @Override
  public void onDialogResult(String dialogTag, int buttonIndex, Bundle extraData) {
    // This is the same tag that initView dismisses when the export finishes. Either button logs
    // its event and finishes; only stop also halts the export.
    if (dialogTag.equals("keep_running_task")) {
      if (buttonIndex == 0) {//leave in background
        AnalyticsManager.getInstance().logEvent(VaultAnalyticsUtils.EXPORTING_IN_BACKGROUND);
        finish();
      } else {//stop
        AnalyticsManager.getInstance().logEvent(VaultAnalyticsUtils.EXPORTING_STOP);
        mExportDataViewModel.stopExporting();
        finish();
      }
    } else if (dialogTag.equals("permission")) {
      VaultPermissionsManager.getInstance().requestPermission(this, VaultPermissionsManager.Permission.STORAGE);
    }
    // For the settings dialog, button 0 opens the app settings and any other button closes the
    // screen.
    if (dialogTag.equals("permissions_settings")) {
      if (buttonIndex == 0) {
        IntentUtils.openAppSettings(this);
      } else {
        finish();
      }
    }
  }

  @Override
  public void onDialogCancel(String dialogTag, Bundle extraData) {
    // Cancelling either permission dialog returns to the welcome cards, scrolled to the last card.
    if (dialogTag.equals("permission") || dialogTag.equals("permissions_settings")) {
      displayExportDataWelcomeCards(true);
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // The storage export resumes only when the manager accepts the result and the code is the
    // storage request.
    if (VaultPermissionsManager.getInstance().handleRequestPermissionResult(this, requestCode)
        && requestCode == VaultPermissionsManager.REQUEST_CODE_STORAGE) {
      exportData();
    }
  }
}
