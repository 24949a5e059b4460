/*
 * Dialog fragment that also implements ScanningDialogType, so a scanning dialog can be passed
 * wherever that type is expected. Its constructors forward the renderer class and arguments to
 * BaseDialogFragment, and getFragment hands back the fragment itself.
 */
package com.renlatec.old.mypermissions.v4.ui.multiUninstall;

import android.os.Bundle;

import com.renlatec.old.mypermissions.ui.BaseDialogFragment;
import com.renlatec.old.mypermissions.ui.BaseDialogRenderer;
import com.renlatec.old.mypermissions.ui.BaseFragment;
import com.renlatec.old.mypermissions.v4.managers.dbstorage.DB_Account;
import com.renlatec.old.mypermissions.v4.ui.scanDevice.FragmentV4_ScanAnim;
import com.renlatec.old.mypermissions.v4.ui.scanDevice.ScanningDialogType;

public class ScanDialogTypeBaseDialogFragment extends BaseDialogFragment implements ScanningDialogType {

    /**
     * ScanningDialog.createDialog uses this form to pass the service key in args.
     */
    public ScanDialogTypeBaseDialogFragment(Class<? extends BaseDialogRenderer> rendererClass, Bundle args) {
        super(rendererClass, args);
    }

    /**
     * The platform re-creates fragments through a public no-argument constructor, so this one is
     * needed.
     */
    public ScanDialogTypeBaseDialogFragment() {
    }

    public ScanDialogTypeBaseDialogFragment(Class<? extends BaseDialogRenderer> rendererClass) {
        super(rendererClass);
    }

    @Override
    public void cancel() {

    }

    @Override
    public BaseFragment getFragment() {
        return this;
    }

    @Override
    public void scan(FragmentV4_ScanAnim.OnAppsScannedListener listener) {

    }

    @Override
    public void scanAccount(final DB_Account dbAccount) {

    }
}
