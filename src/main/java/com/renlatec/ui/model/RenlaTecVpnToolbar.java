/*
 * Configures the activity's existing RenlaTecToolbar for a VPN screen instead of creating a new
 * one: it clears it, then applies title, back icon, main icons and custom view according to the
 * arguments.
 */
package com.renlatec.ui.model;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.renlatec.R;
import com.renlatec.common.ui.views.RenlaTecToolbar;
import com.aldefen.core.models.VpnToolbar;

/**
 * Reuses the toolbar already in the activity layout. If the layout lacks renlatec_toolbar,
 * nothing is configured and null is returned.
 */
public class RenlaTecVpnToolbar extends VpnToolbar {

  @Override
  public RenlaTecToolbar createToolbar(AppCompatActivity activity, boolean isSupportHomeEnabled, String title, boolean hasMainMenu, View view) {
    RenlaTecToolbar toolbar = activity.findViewById(R.id.renlatec_toolbar);
    if (toolbar != null) {
      toolbar.clearAll();

      // TextUtils.isEmpty treats null and "" alike, so either one leaves the toolbar with an empty
      // title.
      if (!TextUtils.isEmpty(title)) {
        toolbar.setTitle(title);
      } else {
        toolbar.setTitle("");
      }

      if (isSupportHomeEnabled) {
        toolbar.setBackIcon();
      }

      if (hasMainMenu) {
        toolbar.setMainIcons(RenlaTecToolbar.MainButtonVisibility.MENU_START_LOGO_END);
      }

      if (view != null) {
        toolbar.setCustomView(view);
      }
    }
    return toolbar;
  }
}
