package com.renlatec.old.mypermissions.v4.ui.scanDevice;

import androidx.fragment.app.Fragment;

import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;

/**
 * This interface represents what kind of functionality we need to support in order to be used as scanning dialog.
 */
public interface ScanningDialogType_Dvivo {

  /**
   * cancel() ends a pending scan, and scanAccount() supplies the account a scan waits for.
   */
  void cancel();
  void scanAccount(DB_Account dbAccount);
  void scan(final Fragment_ScanAnim_Dvivo.OnAppsScannedListener listener);
  Fragment getFragment();
}
