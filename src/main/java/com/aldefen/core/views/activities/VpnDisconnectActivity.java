/*
 * Asks the user to confirm a VPN disconnect as soon as the screen opens, then closes once any
 * dialog is answered or cancelled. onCreate picks the dialog: the force-disconnect dialog when
 * checkAutoConnection is true, otherwise the two-button dialog from displayDisconnectDialog.
 * onDialogResult routes answers by tag. "dialog_tag" is the plain dialog, and
 * "vpn_force_disconnect_dialog" stops the VPN and turns auto WiFi off. mVpnViewModel is set in
 * onCreate before any dialog can answer, and every branch reads it.
 */
package com.aldefen.core.views.activities;

import android.os.Bundle;

import androidx.lifecycle.ViewModelProvider;

import com.renlatec.common.locale.view.RenlaTecBaseActivity;
import com.renlatec.common.ui.dialogs.RenlaTecAlertDialogFragment;
import com.renlatec.common.ui.dialogs.RenlaTecDialogListener;
import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.common.util.log.MPRLog;
import com.aldefen.core.R;
import com.aldefen.core.viewhelper.VpnUiHelper;
import com.aldefen.core.viewmodel.VpnViewModel;

public class VpnDisconnectActivity extends RenlaTecBaseActivity implements RenlaTecDialogListener {


  private VpnViewModel mVpnViewModel;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    MPRLog.i("RenlaTecVpn", "VpnDisconnectActivity: onCreate(): ");

    mVpnViewModel = new ViewModelProvider(this).get(VpnViewModel.class);

    // checkAutoConnection chooses the dialog here, and is checked again when the plain dialog's
    // disconnect button is pressed.
    if(mVpnViewModel.checkAutoConnection()){
      VpnUiHelper.getInstance().displayForceDisconnectingDialog(this);
    }else{
      displayDisconnectDialog();
    }

  }

  @Override
  public void onDialogResult(String tag, int btnIndex, Bundle payload) {
    if(tag.equals("dialog_tag")) {
      /*
       * Disconnect Button
       */
      if (btnIndex == 0) {
        // This is rechecked at click time rather than reusing the onCreate result. If it is true
        // then, the force dialog replaces a plain stop.
        if(!mVpnViewModel.checkAutoConnection()) {
          mVpnViewModel.stopVpn();
        }else {
          VpnUiHelper.getInstance().displayForceDisconnectingDialog(this);
          // The screen stays for the force-disconnect dialog, which finishes it when answered.
          return;
        }
      }

      // Button index 1 (cancel) also reaches this line, so it closes without stopping anything.
      finish();

    } else if(tag.equals("vpn_force_disconnect_dialog")){

      // Only index 0 stops the VPN. Any other button just closes.
      if (btnIndex==0){
        mVpnViewModel.stopVpnAndTurnAutoWifiOff();
      }
      finish();
    }

  }

  @Override
  public void onDialogCancel(String tag, Bundle mParameters) {
    // Dismissing any dialog, whatever its tag, closes the screen without stopping the VPN.
    finish();
  }


  private void displayDisconnectDialog() {
    RenlaTecAlertDialogFragment mDialog = new RenlaTecAlertDialogFragment();
    mDialog.setShowXButton(true);
    mDialog.setCancelOnBackgroundClick(true);
    mDialog.setDialogAreaSolidBackground(true);

    // The label and style arrays below are index-aligned with this count. Index 0 is the
    // disconnect button that onDialogResult checks for.
    mDialog.setNumberOfButtons(2);

    String[] btnLabel = new String[2];
    btnLabel[0] = getString(R.string.aldefen_disconnect_dialog_ok_button);
    btnLabel[1] = getString(R.string.aldefen_disconnect_dialog_cancel_button);
    mDialog.setButtonLabels(btnLabel);

    int[] btnStyle = new int[2];
    btnStyle[0] = R.attr.MPTheme_ButtonStyle1;
    btnStyle[1] = R.attr.MPTheme_ButtonStyle2;
    mDialog.setButtonStyles(btnStyle);


    mDialog.setTitleText(getString(R.string.aldefen_disconnect_dialog_title));
    mDialog.setContentText(getString(R.string.aldefen_disconnect_dialog_body));

    // This tag must match the "dialog_tag" check in onDialogResult.
    RenlaTecUiUtils.showDialogWithTransition(VpnDisconnectActivity.this, mDialog, "dialog_tag");

  }

}
