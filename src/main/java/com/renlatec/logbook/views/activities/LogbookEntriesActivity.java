/*
 * Shows the logbook's entries and lets the user switch the logbook on. onCreate gets two view
 * models: the entries one supplies the list, and the settings one supplies the enabled flag. Their
 * LiveData drive the adapter and decide whether the list, an empty-list frame or a bottom enable
 * button is shown. Enabling first checks camera permission: an explanatory dialog leads to the
 * system request, and a permanent denial leads to a dialog that offers the app settings, while a
 * grant sets the enabled flag. Tapping an entry opens LogbookPhotoActivity with that entry as
 * JSON. The toolbar settings icon opens LogbookSettingsActivity for a result, which is reported
 * back to the entries view model.
 */
package com.renlatec.logbook.views.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.common.locale.view.RenlaTecBaseActivity;
import com.renlatec.common.ui.CommonViews;
import com.renlatec.common.ui.dialogs.RenlaTecAlertDialogFragment;
import com.renlatec.common.ui.dialogs.RenlaTecDialogListener;
import com.renlatec.common.ui.listeners.OnItemClickListener;
import com.renlatec.common.ui.views.RenlaTecToolbar;
import com.renlatec.common.util.AppPermissionsUtils;
import com.renlatec.common.util.IntentUtils;
import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.logbook.managers.LogbookCaptureManager;
import com.renlatec.logbook.managers.LogbookEntriesManager;
import com.renlatec.logbook.model.LogbookEntry;
import com.renlatec.logbook.viewmodels.LogbookEntriesViewModel;
import com.renlatec.logbook.viewmodels.LogbookSettingsViewModel;
import com.renlatec.logbook.views.adapters.LogbookEntriesAdapter;
import com.renlatec.securitycenter.R;

import java.util.List;

public class LogbookEntriesActivity extends RenlaTecBaseActivity implements RenlaTecDialogListener
{
  private static final String TAG = "LogbookEntriesActivity";

  /**
   * When the launching intent carries true under this key, onCreate runs the same enable flow as
   * the bottom button, once the views and observers are in place.
   */
  public static final String EXTRA_ENABLE_LOGBOOK = "EXTRA_ENABLE_LOGBOOK";

  /**
   * Request codes keep the permission callback and the settings-screen result apart; each is
   * checked only in its own callback.
   */
  private static final int CAMERA_PERMISSION_REQUEST_CODE = 1;
  private static final int SETTINGS_REQUEST_CODE = 2;

  /**
   * Dialog tags are what onDialogResult uses to tell the two permission dialogs apart.
   */
  private static final String PERMISSIONS_POPUP_TAG = "PERMISSIONS_POPUP_TAG";
  private static final String PERMISSIONS_SETTINGS_POPUP_TAG = "PERMISSIONS_SETTINGS_POPUP_TAG";

  private LogbookEntriesAdapter mAdapter;
  private RecyclerView mRvEntries;
  private View mFrameBottom;
  private Button mBtnEnable;
  private View mFrameEmptyList;

  private LogbookSettingsViewModel mSettingsViewModel;
  private LogbookEntriesViewModel mEntriesViewModel;

  private CommonViews mCommonViews;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // Both view models are fetched before initView and observeViewModel, because observeViewModel
    // reads their LiveData. Repeated calls for this activity return the same instances, including
    // across recreation.
    mEntriesViewModel = ViewModelProviders.of(this).get(LogbookEntriesViewModel.class);
    mSettingsViewModel = ViewModelProviders.of(this).get(LogbookSettingsViewModel.class);

    setContentView(R.layout.logbook_entries_activity);
    initView();

    // This must come after initView, because the observers write to mAdapter, mRvEntries,
    // mFrameEmptyList and mCommonViews.
    observeViewModel();

    // This runs on every creation of the activity, including recreation, but not on resume.
    mEntriesViewModel.onScreenStarted();

    if (getIntent().getBooleanExtra(EXTRA_ENABLE_LOGBOOK, false))
    {
      enabledClick();
    } // if
  } // onCreate()

  @Override
  protected void onResume()
  {
    super.onResume();

    // This runs on every return to the foreground, for example after coming back from
    // LogbookSettingsActivity or from the system app settings.
    mSettingsViewModel.onScreenResumed();
  } // onResume()

  private void initView()
  {
    mCommonViews = new CommonViews(this);

    RenlaTecToolbar toolbar = mCommonViews.getToolbar();
    toolbar.setTitle(R.string.logbook_title);
    toolbar.setBackIcon();

    mFrameBottom = findViewById(R.id.frameBottom);

    mBtnEnable = findViewById(R.id.btnBottom);
    mBtnEnable.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        enabledClick();
      } // onClick()
    });

    mAdapter = new LogbookEntriesAdapter();
    mRvEntries = findViewById(R.id.rv_entries);
    mRvEntries.setHasFixedSize(true);
    mRvEntries.setLayoutManager(new LinearLayoutManager(this));
    mRvEntries.setAdapter(mAdapter);

    // The listener hands over the adapter position, and showFullPhoto uses it directly as an index
    // into the manager's list.
    mAdapter.setClickListener(new OnItemClickListener()
    {
      @Override
      public void onItemClick(int position)
      {
        showFullPhoto(position);
      } // onItemClick()
    });

    mFrameEmptyList = findViewById(R.id.frameEmptyList);
  } // initView()

  private void observeViewModel()
  {
    mCommonViews.observeCommonStreams(mEntriesViewModel.getCommonStreams());
    mCommonViews.observeCommonStreams(mSettingsViewModel.getCommonStreams());

    LiveData<LogbookEntriesViewModel.ViewState> viewState = mEntriesViewModel.getViewState();
    LiveData<Boolean> logbookEnabled = mSettingsViewModel.getLogbookEnabled();

    // There are two observers, so the screen state is recomputed whenever either the entries or
    // the enabled flag changes. Each one reads the other source's current value.
    viewState.observe(this, (state) ->
    {
      updateEntries(state.mEntries);
      updateScreenState(state.mEntries, logbookEnabled.getValue());
    });

    logbookEnabled.observe(this, (enabled) ->
    {
      updateScreenState(viewState.getValue().mEntries, enabled);
    });
  }

  private void updateEntries(List<LogbookEntry> entries)
  {
    mAdapter.setList(entries);
  } // updateEntries()

  /**
   * The empty frame appears only when the list is non-null, is empty and the logbook is enabled.
   * Example: enabled with [] shows the empty frame at alpha 1, hides the bottom frame and shows
   * the settings icon. Disabled with [] or with entries shows the list at alpha 0.7, together with
   * the bottom enable frame.
   */
  private void updateScreenState(List<LogbookEntry> entries, boolean isLogbookEnabled)
  {
    if (entries != null && entries.isEmpty() && isLogbookEnabled)
    {
      mRvEntries.setVisibility(View.GONE);
      mFrameEmptyList.setVisibility(View.VISIBLE);
    }
    else
    {
      mRvEntries.setVisibility(View.VISIBLE);
      mFrameEmptyList.setVisibility(View.GONE);
    } // if-else

    mFrameBottom.setVisibility(isLogbookEnabled ? View.GONE : View.VISIBLE);
    // 0 is passed while the logbook is disabled, so the settings drawable is given only when it is
    // enabled.
    @DrawableRes int iconResource = isLogbookEnabled ? R.drawable.renlatec_ic_settings : 0;
    mCommonViews.getToolbar().setCustomIconRight(iconResource, new View.OnClickListener()
    {
      @Override
      public void onClick(View v)
      {
        showSettings();
      } // onClick()
    });

    mRvEntries.setAlpha(isLogbookEnabled ? 1f : 0.7f);
  } // updateScreenState()

  private void showFullPhoto(int entryIndex)
  {
    // This assumes the manager's list has the same order and length as the list last set on the
    // adapter from the view state.
    LogbookEntry logbookEntry = LogbookEntriesManager.instance().getEntries().get(entryIndex);
    String entryJson = logbookEntry.toJson();

    Intent intent = new Intent(this, LogbookPhotoActivity.class);
    // The entry travels as a JSON string, and LogbookPhotoActivity rebuilds it with
    // LogbookEntry.fromJson.
    intent.putExtra(LogbookPhotoActivity.EXTRA_INFO, entryJson);
    startActivity(intent);
  } // showFullPhoto()

  private void enabledClick()
  {
    // If permission is already granted, the logbook is enabled at once with no dialog. Otherwise
    // the user sees the explanation before any system request.
    if (LogbookCaptureManager.instance().areCameraPermissionsGranted())
    {
      onCameraPermissionsGranted();
    }
    else
    {
      displayPermissionsPopup();
    } // else
  } // enabledClick()

  private void displayPermissionsPopup()
  {
    MPRLog.d(TAG, "displayPermissionsPopup() called");

    RenlaTecAlertDialogFragment dialog = new RenlaTecAlertDialogFragment();
    dialog.setShowXButton(true);
    dialog.setCancelOnBackgroundClick(true);
    dialog.setDialogAreaSolidBackground(false);

    // This dialog has a single "got it" button, so any result it reports leads to the permission
    // request in onDialogResult.
    dialog.setNumberOfButtons(1);
    dialog.setButtonLabels(new String[]{getString(R.string.renlatec_got_it)});
    dialog.setButtonStyles(new int[]{R.attr.MPTheme_ButtonStyle1});

    dialog.setSimpleCenterLayout(R.drawable.ic_permissions,
      getString(R.string.logbook_camera_permissions_title),
      getString(R.string.logbook_camera_permissions_content),
      getString(R.string.renlatec_permissions_confirmed_content));

    RenlaTecUiUtils.showDialogWithTransition(this, dialog, PERMISSIONS_POPUP_TAG);
  } // displayPermissionsPopup()

  private void displayPermissionsSettingsPopup()
  {
    MPRLog.d(TAG, "displayPermissionsSettingsPopup() called");

    RenlaTecAlertDialogFragment dialog = new RenlaTecAlertDialogFragment();
    dialog.setShowXButton(false);
    dialog.setCancelOnBackgroundClick(true);
    dialog.setDialogAreaSolidBackground(true);

    // Button index 0 opens the app settings and index 1 cancels, which matches the result == 0
    // check in onDialogResult.
    dialog.setNumberOfButtons(2);
    dialog.setButtonLabels(new String[]{getString(R.string.renlatec_go_to_app_settings), getString(R.string.renlatec_button_cancel)});
    dialog.setButtonStyles(new int[]{R.attr.MPTheme_ButtonStyle1, R.attr.MPTheme_ButtonStyle2});

    dialog.setSimpleCenterLayout(R.drawable.ic_permissions,
      getString(R.string.logbook_camera_permissions_title),
      getString(R.string.logbook_camera_permissions_settings_content));

    RenlaTecUiUtils.showDialogWithTransition(this, dialog, PERMISSIONS_SETTINGS_POPUP_TAG);
  } // displayPermissionsSettingsPopup()

  private void requestCameraPermissions()
  {
    ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
  } // requestCameraPermissions()

  @Override
  public void onDialogResult(String dialogTag, int result, Bundle extra)
  {
    // The button index is not checked for the first dialog. Closing it with X or by tapping the
    // background goes to onDialogCancel instead, which does nothing, so no request is made.
    if (dialogTag.equals(PERMISSIONS_POPUP_TAG))
    {
      requestCameraPermissions();
    }
    else if (dialogTag.equals(PERMISSIONS_SETTINGS_POPUP_TAG))
    {
      if (result == 0)
      {
        IntentUtils.openAppSettings(this);
      } // if
    } // if-else if
  } // onDialogResult()

  @Override
  public void onDialogCancel(String dialogTag, Bundle extra)
  {
    // no op
  } // onDialogCancel()

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    if (requestCode == CAMERA_PERMISSION_REQUEST_CODE)
    {
      // Only CAMERA is requested, so only the first grant result is looked at. An empty result
      // array falls through to the permanent-denial check. A denial that is not permanent does
      // nothing, and the user can tap enable again.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
      {
        onCameraPermissionsGranted();
      }
      else if (AppPermissionsUtils.wasPermissionDeniedPermanently(this, Manifest.permission.CAMERA))
      {
        displayPermissionsSettingsPopup();
      } // if-else
    } // if
  } // onRequestPermissionsResult()

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    MPRLog.d(TAG, "onActivityResult() called with: requestCode = [" + requestCode + "], resultCode = [" + resultCode + "], data = [" + data + "]");

    // The resultCode is ignored, so any return from the settings screen notifies the entries view
    // model.
    if (requestCode == SETTINGS_REQUEST_CODE)
    {
      mEntriesViewModel.onReturnFromSettings();
    } // if
  } // onActivityResult()

  private void onCameraPermissionsGranted()
  {
    // Only the view model's flag is set here. The logbookEnabled observer redraws the screen once
    // that LiveData changes.
    mSettingsViewModel.setLogbookEnabled(true);
  } // onCameraPermissionsGranted()

  private void showSettings()
  {
    Intent intent = new Intent(this, LogbookSettingsActivity.class);
    startActivityForResult(intent, SETTINGS_REQUEST_CODE);
  } // showSettings()
} // class LogbookEntriesActivity
