/*
 * Handles the runtime location permission, the device location-settings check, and a LiveData that
 * flags VPN permission problems. Location permission is requested with REQUEST_CODE_LOCATION, and
 * the grant result is read back through handleRequestPermissionResult. Turning on location
 * settings uses the Play services settings client, and the outcome comes back under
 * REQUEST_CODE_GPS in the activity's onActivityResult. isGPSLocationEnable runs the same settings
 * check without prompting and answers through a listener, while VpnBaseManager posts to the
 * permission observable when starting the VPN throws a SecurityException.
 */
package com.aldefen.core.manageres;

import android.Manifest;
import android.content.IntentSender;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.Task;
import com.renlatec.common.util.log.MPRLog;
import com.aldefen.core.listeners.GPSLocationListener;
import com.aldefen.core.viewhelper.VpnUiHelper;

import java.util.ArrayList;
import java.util.List;

public class VpnPermissionsManager {
    private static VpnPermissionsManager sInstance = null;

    /**
     * The hosting activity must match these codes in onActivityResult (GPS) and
     * onRequestPermissionsResult (location) to route results back here.
     */
    public static final int REQUEST_CODE_GPS = 4000;
    public static final int REQUEST_CODE_LOCATION = 4001;

    public enum Permission {
        LOCATION
    }

    private MutableLiveData<Boolean> mVpnPermissionsObservable = new MutableLiveData<>();

    private VpnPermissionsManager() {

    }

    public static VpnPermissionsManager getInstance() {
        if (sInstance == null) {
            synchronized (VpnBaseManager.class) {
                if (sInstance == null) {
                    sInstance = new VpnPermissionsManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * Checks only fine location; a user who granted only coarse location gets false.
     */
    public boolean checkLocationPermission(AppCompatActivity activity) {
        String requestedPermissions = Manifest.permission.ACCESS_FINE_LOCATION;

        return (ContextCompat.checkSelfPermission(activity, requestedPermissions) == PackageManager.PERMISSION_GRANTED);
    }

    public void requestPermission(AppCompatActivity activity, Permission requestedPermission) {
        switch (requestedPermission) {
            case LOCATION: {
                ActivityCompat.requestPermissions(activity, new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE_LOCATION);
            }
            break;
        }
    }

    /**
     *
     * @return - true if all the requested permission for this activity are granted
     *         false not all the permissions granted
     */
    public boolean handleRequestPermissionResult(AppCompatActivity activity, int requestCode) {
        // An unknown request code leaves this list empty, so the loop is skipped and true is
        // returned; for example, a code of 1234 reports every permission as granted.
        List<String> requestedPermissions = new ArrayList<>();
        boolean allPermissionsGranted = true;

        switch (requestCode) {
            case REQUEST_CODE_LOCATION: {
                requestedPermissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            break;
        }

        for (String permission : requestedPermissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED) {
                // After a denial, shouldShowRequestPermissionRationale returning false usually
                // means the user blocked further prompts, so the popup offers the app settings
                // screen as the remaining route.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                    VpnUiHelper.getInstance().displayPermissionsSettingsPopup(activity);
                }

                allPermissionsGranted = false; //denied
                // Stops at the first denied permission; later ones are not checked.
                break;
            }
        }

        return allPermissionsGranted;
    }

    public void turnOnGPSLocation(AppCompatActivity activity) {
        SettingsClient locationSettings = LocationServices.getSettingsClient(activity);
        LocationRequest request = LocationRequest.create();
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(request);

        // Only failures are handled; when the settings are already satisfied, nothing happens and
        // nothing is reported.
        Task<LocationSettingsResponse> task = locationSettings.checkLocationSettings(builder.build());
        //when GPS location is disabled the app with prompt the user to enable the Gps setting
        task.addOnFailureListener(activity, e -> {
            // Treats the failure as an ApiException. RESOLUTION_REQUIRED shows the system dialog,
            // whose outcome arrives under REQUEST_CODE_GPS. SETTINGS_CHANGE_UNAVAILABLE only logs,
            // and any other status is ignored.
            int statusCode = ((ApiException) e).getStatusCode();
            switch (statusCode) {
                case CommonStatusCodes.RESOLUTION_REQUIRED:
                    // Location settings are not satisfied, but this can be fixed by showing the user a dialog.
                    try {
                        // Show the dialog by calling startResolutionForResult(), and check the result in onActivityResult().
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult(activity, REQUEST_CODE_GPS);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                        MPRLog.i("RenlaTecVpn", "VpnPermissionsManager: isGPSLocationEnable(): ", sendEx);
                    }
                    break;
                case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                    MPRLog.e("RenlaTecVpn", "VpnPermissionsManager: isGPSLocationEnable(): Settings change is unavailable");
                    // Location settings are not satisfied. However, we have no way to fix the settings so we won't show the dialog.
                    break;
            }
        });
    }

    /**
     * Reports through the listener whether the location settings are satisfied,
     * without prompting the user.
     */
    public void isGPSLocationEnable(AppCompatActivity activity, GPSLocationListener gpsLocationListener) {
        SettingsClient locationSettings = LocationServices.getSettingsClient(activity);
        LocationRequest request = LocationRequest.create();

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(request);

        Task<LocationSettingsResponse> task = locationSettings.checkLocationSettings(builder.build());

        // Both listeners are tied to the activity, so Play services drops them when it stops and
        // the listener may then never be called. A null listener simply discards the result.
        task.addOnSuccessListener(activity, locationSettingsResponse -> {
            if (gpsLocationListener != null) {
                gpsLocationListener.setGPSLocationStatus(true);
            }
        });
        task.addOnFailureListener(activity, e -> {
            if (gpsLocationListener != null) {
                gpsLocationListener.setGPSLocationStatus(false);
            }
        });
    }
    public MutableLiveData<Boolean> getVpnPermissionsObservable() {
        return mVpnPermissionsObservable;
    }

    /**
     * True means the VPN permission is considered invalid. postValue lets VpnBaseManager call this
     * from any thread, and observers are notified on the main thread.
     */
    public void setVpnPermissionState(boolean isVpnPermissionInvalid) {
        mVpnPermissionsObservable.postValue(isVpnPermissionInvalid);
    }
}
