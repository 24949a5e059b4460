/*
 * No-op RuntimePermissionListener whose grant and denial callbacks do nothing and whose rationale
 * callback returns true. Subclasses can override only the callbacks they need.
 */
package com.renlatec.old.mypermissions.managers.runtimepermissions;

public class RuntimePermissionListenerImpl implements RuntimePermissionListener{


    @Override
    public void onPermissionGranted(String[] permissions, boolean askForThem) {

    }

    @Override
    public void onPermissionDenied(String[] permissions) {

    }

    @Override
    public boolean onShowPermissionRationale(String permission) {
        return true;
    }
}
