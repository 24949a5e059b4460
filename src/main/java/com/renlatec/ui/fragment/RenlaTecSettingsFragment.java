/*
 * Settings screen that inflates a list of icon-and-label rows, each forwarding its click to a
 * DashboardLauncher. The launcher is built in onAttach, the two view models in onCreate and the
 * subscription helper in onActivityCreated. Two observers bound to the view lifecycle update the
 * page: one swaps the security center bell between an animated and a static icon, the other
 * relabels the upgrade row by subscription state. The recovery email status is queried again on
 * every resume, and the debug row shows only in debug builds.
 */
package com.renlatec.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.Glide;
import com.renlatec.R;
import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.notification.menu.RenlaTecBellNotificationManager;
import com.renlatec.common.notification.menu.RenlaTecBellNotificationViewModel;
import com.renlatec.common.subscription.ui.RenlaTecSubscriptionUiHelper;
import com.renlatec.common.util.DebugLevelManager;
import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.securitycenter.viewmodels.EmailSetupViewModel;
import com.renlatec.ui.DashboardLauncher;
import com.renlatec.utils.AppAnalyticsUtils;

public class RenlaTecSettingsFragment extends Fragment {

  private RenlaTecBellNotificationViewModel mRenlaTecBellNotificationViewModel;
  private RenlaTecSubscriptionUiHelper mSubscriptionHelper;
  /**
   * Created from the attaching context in onAttach, which runs before onCreateView, so it exists
   * when the row click lambdas are created; every row's click calls into it.
   */
  private DashboardLauncher launcher;
  /**
   * Queried in onResume so the recovery email status is refreshed each time the fragment returns
   * to the foreground.
   */
  private EmailSetupViewModel mRecoveryEmailViewModel;

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    mRenlaTecBellNotificationViewModel = ViewModelProviders.of(this).get
      (RenlaTecBellNotificationViewModel.class);
    mRecoveryEmailViewModel = ViewModelProviders.of(this).get(EmailSetupViewModel.class);
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // Built here and handed to the launcher only when the account row is clicked.
    mSubscriptionHelper = new RenlaTecSubscriptionUiHelper(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    // refresh the recovery email status
    mRecoveryEmailViewModel.queryEmailStatus();
  }

  @Override
  public void onAttach(@NonNull Context context) {
    super.onAttach(context);
    launcher = new DashboardLauncher(context);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.renlatec_settings_fragment, container, false);

    // Security center
    ViewGroup scGroup = view.findViewById(R.id.security_center);
    RenlaTecUiUtils.setupIconTextPair(scGroup, R.drawable.v2_ic_settings_security_center,
      R.string.v2_settings_securitycenter_title, v -> launcher.onSecurityCenterClick());
    // The bell view is made visible on every emission; true loads the animated GIF with Glide,
    // false sets the static bell-off drawable.
    mRenlaTecBellNotificationViewModel.checkFeatureBellNotificationConditions(RenlaTecBellNotificationManager.Feature.SECURITY_CENTER)
      .observe(getViewLifecycleOwner(), isBellOn -> {
        ImageView ivBell = scGroup.findViewById(R.id.iv_bell);
        ivBell.setVisibility(View.VISIBLE);
        if (isBellOn) {
          Glide.with(this).asGif().load(R.raw.animated_bell).into(ivBell);
        } else {
          ivBell.setImageResource(R.drawable.renlatec_ic_bell_off);
        }
      });

    RenlaTecUiUtils.setupIconTextPair(view.findViewById(R.id.private_browser),
      R.drawable.v2_ic_settings_private_browser, R.string.v2_settings_private_browser,
      v -> launcher.onMyBrowserSettingsClick());

    RenlaTecUiUtils.setupIconTextPair(view.findViewById(R.id.wifi_protection),
      R.drawable.v2_ic_settings_wifi_protection, R.string.v2_settings_wifi_protection,
      v -> launcher.onAldeFenSettingsClick());

    RenlaTecUiUtils.setupIconTextPair(view.findViewById(R.id.social_permissions),
      R.drawable.v2_ic_settings_social_permissions, R.string.v2_settings_social_permissions,
      v -> launcher.onMyPermissionsSettingsClick());

    RenlaTecUiUtils.setupIconTextPair(view.findViewById(R.id.about),
      R.drawable.v2_ic_settings_about, R.string.v2_settings_about,
      v -> launcher.onAboutClick());

    // Each emission sets up the row again with the label for that state (my account when
    // subscribed, upgrade otherwise) and a listener holding that value, so only clicks made while
    // unsubscribed log GO_PREMIUM_CLICK.
    RenlaTecSubscriptionUiHelper.getSubscribedState().observe(getViewLifecycleOwner(), subscribed -> {
      int nameResId = subscribed ? R.string.myprimasy_my_account : R.string.myprimasy_upgrade;

      RenlaTecUiUtils.setupIconTextPair(getView().findViewById(R.id.upgrade_or_my_account), R.drawable.ic_premium, nameResId,
        new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (!subscribed) {
              AnalyticsManager.getInstance().logEvent(AppAnalyticsUtils.GO_PREMIUM_CLICK);
            }
            launcher.onMyAccountClicked(mSubscriptionHelper);
          }
        });
    });

    RenlaTecUiUtils.setupIconTextPair(view.findViewById(R.id.bug_report),
      R.drawable.ic_bug_report, R.string.myprimasy_bug_report,
      v -> launcher.onSendBugReportClicked());

    RenlaTecUiUtils.setupIconTextPair(view.findViewById(R.id.customize),
      R.drawable.ic_customize, R.string.renlatec_customize,
      v -> launcher.onCustomizeClicked());

    RenlaTecUiUtils.setupIconTextPair(view.findViewById(R.id.export),
      R.drawable.v2_ic_settings_export, R.string.renlatec_export_data,
      v -> launcher.onExportDataClicked());

    RenlaTecUiUtils.setupIconTextPair(view.findViewById(R.id.debugOptionsClickable),
      R.drawable.v0_ic_menu__debug, R.string.renlatec_debug_options,
      v -> launcher.launchDebugOptions());

    // The click target is debugOptionsClickable, but visibility is applied to
    // debugOptionsListItem, hiding that item outside debug builds.
    int debugVisibility = DebugLevelManager.instance().isDebugBuild() ?
      View.VISIBLE : View.GONE;
    view.findViewById(R.id.debugOptionsListItem).setVisibility(debugVisibility);

    return view;
  }
}
