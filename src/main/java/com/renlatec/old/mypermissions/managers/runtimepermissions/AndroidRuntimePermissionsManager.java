/*
 * Asks Android for one runtime permission and reports the outcome to a RuntimePermissionListener.
 * requestPermissions picks one of three paths: already granted, rationale advised, or neither. In
 * the last case a stored boolean preference keyed by the permission decides between showing the
 * system dialog once and reporting denial directly. requestPermission registers a one-shot
 * callback on the BaseActivity before calling ActivityCompat.requestPermissions, and that callback
 * sorts the results into granted and denied lists.
 */
package com.renlatec.old.mypermissions.managers.runtimepermissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.renlatec.old.mypermissions.managers.PreferencesManager;
import com.renlatec.old.mypermissions.ui.BaseActivity;
import com.renlatec.old.mypermissions.ui.BaseManager;

import java.util.ArrayList;

public class AndroidRuntimePermissionsManager extends BaseManager {

    @Override
    public void init() {

    }

    public void requestPermissions(final BaseActivity baseActivity, final RuntimePermissionListener wrapper, final boolean askForRequestWhenShouldShowRationaleIsTrue,
                                   Class<? extends PreferencesManager> preferncesManager, String permission) {
        PreferencesManager.BooleanPreference firstTime;
        // The preference comes from the manager instance of the given PreferencesManager class and
        // uses the permission string as its key.
        firstTime = getManager(preferncesManager). new BooleanPreference(permission, false);
        if (ActivityCompat.checkSelfPermission(baseActivity, permission) == PackageManager.PERMISSION_GRANTED) {
            // false tells the listener that no dialog was shown for this grant.
            wrapper.onPermissionGranted(new String[]{permission}, false);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(baseActivity, permission)){
            wrapper.onShowPermissionRationale(permission);
            // The rationale callback runs first, and the dialog follows only when the caller set
            // this flag.
            if(askForRequestWhenShouldShowRationaleIsTrue) {
                requestPermission(baseActivity, new String[]{permission}, 100, wrapper);
            }
        }else{
            // Neither granted nor rationale-worthy: on the first call the flag is stored as true
            // and the dialog is shown, and on every later call the permission is reported denied
            // without asking.
            if(!firstTime.get()){
               firstTime.set(true);
                requestPermission(baseActivity, new String[]{permission}, 100, wrapper);
            }else{
                wrapper.onPermissionDenied(new String[]{permission});
            }

        }

    }

    private void requestPermission(final BaseActivity baseActivity, String[] permissions, final int requestCode, final RuntimePermissionListener wrapper) {
        baseActivity.addPermissionRequestListener(new BaseActivity.OnPermissionRequestListener() {
            @Override
            public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
                // Removing itself on the first result keeps this callback from handling a later
                // request.
                baseActivity.removePermissionRequestListener(this);
                if (grantResults == null || grantResults.length == 0) {
                    wrapper.onPermissionDenied(permissions);
                    return;
                }
                ArrayList<String> granted = new ArrayList<>();
                ArrayList<String> denied = new ArrayList<>();
                // Results pair with permissions by index. For [A, B] with [GRANTED, DENIED], the
                // listener gets onPermissionGranted([A], true) and then onPermissionDenied([B]).
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        granted.add(permissions[i]);
                    }else{
                        denied.add(permissions[i]);
                    }
                }
                if (granted.size() > 0) {
                    wrapper.onPermissionGranted(granted.toArray(new String[granted.size()]), true);
                }
                if (denied.size() > 0) {
                    wrapper.onPermissionDenied(denied.toArray(new String[denied.size()]));
                }

            }
        });
        // The callback is registered before the request is issued, so it is already in place when
        // the result comes back.
        ActivityCompat.requestPermissions(baseActivity, permissions, requestCode);
    }
}
