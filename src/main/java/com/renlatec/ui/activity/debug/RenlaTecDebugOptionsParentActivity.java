/*
 * Debug menu screen that opens the theme, notification and misc debug screens and, only while user
 * setup is incomplete, lets the server environment be switched. onCreate reads the onboarding
 * state before initView so the environment button's visibility is known, and initView must run
 * before observeViewModel because it creates mCommonViews. selectServerEnv opens a list dialog
 * built from EnvironmentType.values(), and onDialogResult maps the chosen position back through
 * the same values() order to force the new environment.
 */
package com.renlatec.ui.activity.debug;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.lifecycle.ViewModelProviders;

import com.renlatec.R;
import com.renlatec.common.debug.DebugOptionsActivity;
import com.renlatec.common.locale.view.RenlaTecBaseActivity;
import com.renlatec.common.network.EnvironmentType;
import com.renlatec.common.network.ServerEnvironmentManager;
import com.renlatec.common.ui.CommonViews;
import com.renlatec.common.ui.dialogs.RenlaTecDialogListener;
import com.renlatec.common.ui.dialogs.RenlaTecListDialogFragment;
import com.renlatec.common.ui.views.RenlaTecToolbar;
import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.securitycenter.managers.UserManager;
import com.renlatec.ui.viewmodel.RenlaTecDebugOptionsViewModel;

import java.util.ArrayList;

/**
 * Debug menu screen. It receives the server environment choice back through
 * RenlaTecDialogListener, matched by SERVER_ENV_TAG.
 */
public class RenlaTecDebugOptionsParentActivity extends RenlaTecBaseActivity implements RenlaTecDialogListener {

  private static final String TAG = "RenlaTecDebugActivity";
  /**
   * Tag given to the list dialog and checked again in onDialogResult to recognise the environment
   * choice among dialog results.
   */
  private static final String SERVER_ENV_TAG = "SERVER_ENV";

  private CommonViews mCommonViews;
  private RenlaTecDebugOptionsViewModel mViewModel;

  /**
   * True when UserManager reports setup as not complete; it decides whether the environment button
   * is shown.
   */
  private boolean mOnboarding;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mViewModel = ViewModelProviders.of(this).get(RenlaTecDebugOptionsViewModel.class);

    setContentView(R.layout.renlatec_debug_options_parent_activity);

    mOnboarding = !UserManager.instance().isUserSetupComplete();
    initView();
    observeViewModel();
  }

  private void initView() {
    mCommonViews = new CommonViews(this);
    // toolbar
    RenlaTecToolbar toolbar = findViewById(R.id.renlatec_toolbar);
    toolbar.setTitle(R.string.renlatec_debug_options);
    toolbar.setBackIcon();
    Button btnServerEnv = findViewById(R.id.btn_server_env_type);
    btnServerEnv.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        selectServerEnv();
      }
    });

    // The environment button is hidden once setup is complete, so the environment can only be
    // forced during onboarding.
    btnServerEnv.setVisibility(mOnboarding ? View.VISIBLE : View.GONE);

    findViewById(R.id.btn_theme_test).setOnClickListener(v -> {
      Intent intent = new Intent(RenlaTecDebugOptionsParentActivity.this, RenlaTecThemeDebugActivity.class);
      startActivity(intent);
    });

    findViewById(R.id.btn_notification_test).setOnClickListener(v -> {
      Intent intent = new Intent(RenlaTecDebugOptionsParentActivity.this, RenlaTecNotificationsDebugActivity.class);
      startActivity(intent);
    });

    findViewById(R.id.btn_misc_options).setOnClickListener(v -> {
      Intent intent = new Intent(RenlaTecDebugOptionsParentActivity.this, DebugOptionsActivity.class);
      startActivity(intent);
    });
  }

  private void observeViewModel() {
    // Hooks the view model's common streams to the shared views, which is why mCommonViews must
    // already exist from initView.
    mCommonViews.observeCommonStreams(mViewModel.getCommonStreams());
  }

  private void selectServerEnv() {
    // Item names come from the enum in declaration order, so list position i matches
    // EnvironmentType.values()[i].
    ArrayList<String> themeList = new ArrayList<>();
    for(EnvironmentType type : EnvironmentType.values()) {
      themeList.add(type.name());
    }
    // Preselects the current environment by its position: with three types and the second one
    // active, indexOf returns 1.
    int defaultServer = themeList.indexOf(ServerEnvironmentManager.instance().getType().name());
    showListPopup(R.string.renlatec_debug_options_server_env_type, themeList, defaultServer, SERVER_ENV_TAG);
  }

  private void showListPopup(final int titleResId, final ArrayList<String> itemList,
                             final int currentSelection, final String tag) {
    RenlaTecListDialogFragment newFragment = new RenlaTecListDialogFragment();
    newFragment.setShowXButton(true);
    newFragment.setDialogAreaSolidBackground(true);
    newFragment.setCancelOnBackgroundClick(true);
    newFragment.setTitleText(getString(titleResId));
    newFragment.setItemList(itemList);
    newFragment.setCurrentSelection(currentSelection);
    RenlaTecUiUtils.showDialogWithTransition(this, newFragment, tag);
  }

  @Override
  public void onDialogResult(String dialogTag, int resultCode, Bundle data) {
    // resultCode is used directly as the index into values(), relying on the list order built in
    // selectServerEnv; a resultCode of 2 selects values()[2], the third item listed.
    if (dialogTag.equals(SERVER_ENV_TAG)) {
      EnvironmentType selectedType = EnvironmentType.values()[resultCode];
      ServerEnvironmentManager.instance().forceChange(selectedType);
    }
  }

  /**
   * Cancelling the dialog does nothing, so the current server environment stays as it was.
   */
  @Override
  public void onDialogCancel(String dialogTag, Bundle data) {

  }

}
