package com.renlatec.old.mypermissions.v4.ui.scanDevice;

import com.renlatec.old.mypermissions.ui.BaseFragment;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;

/**
 * This interface represents what kind of functionality we need to support in order to be used as scanning dialog.
 */
public interface ScanningDialogType {

  /**
   * Counterpart of ScanningDialogType_Dvivo for BaseFragment based scan dialogs.
   */
  void cancel();
  void scanAccount(DB_Account dbAccount);
  void scan(final FragmentV4_ScanAnim.OnAppsScannedListener listener);
  BaseFragment getFragment();
}
