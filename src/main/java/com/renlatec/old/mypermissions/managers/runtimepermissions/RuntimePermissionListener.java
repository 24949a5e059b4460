/*
 * Callbacks through which the permission manager reports a grant, a denial, or a rationale for one
 * permission.
 */
package com.renlatec.old.mypermissions.managers.runtimepermissions;

public interface RuntimePermissionListener {

    void onPermissionGranted(String[] permissions, boolean askForThem);

    void onPermissionDenied(String[] permissions);

    boolean onShowPermissionRationale(String permission);

}
