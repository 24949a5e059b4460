/*
 * Checks runtime permissions and the all-files storage permission, and opens the system screen for
 * the latter. Runtime checks go through ContextCompat with the app context. The permanent-denial
 * check reuses the grant check one permission at a time, and from Android 6 it treats a permission
 * that is not granted and has no rationale to show as permanently denied. Each storage-manager
 * helper first checks for Android 11 or later.
 */
package com.renlatec.common.util

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.Settings
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.renlatec.common.util.log.MPRLog

object AppPermissionsUtils {
    private const val TAG = "AppPermissionsUtils"

    @JvmStatic
    fun arePermissionsGranted(vararg permission:String):Boolean {
        MPRLog.d(TAG, "arePermissionsGranted() called with: permission = [${listOf(*permission)}]")
        var granted = true
        // Checks every permission without stopping early; an empty list returns true.
        for (perm in permission) {
            if (ContextCompat.checkSelfPermission(AppContext.get(), perm) !=
                PackageManager.PERMISSION_GRANTED) {
                granted = false
            }
        }
        MPRLog.d(TAG, "arePermissionsGranted() returned: $granted")
        return granted
    }

    @JvmStatic
    fun wasPermissionDeniedPermanently(context: AppCompatActivity, vararg permission:String) : Boolean {
        MPRLog.d(TAG, "wasPermissionDeniedPermanently() called with: context = [$context], permission = [${listOf(*permission)}]")
        var denied = false;
        // Below Android 6 nothing is checked and false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (perm in permission) {
                // One permission that is not granted and has no rationale to show is enough to
                // return true.
                if (!arePermissionsGranted(perm) && !context.shouldShowRequestPermissionRationale(perm)) {
                    denied = true;
                }
            }
        }
        MPRLog.d(TAG, "wasPermissionDeniedPermanently() returned: $denied")
        return denied;
    }

    @JvmStatic
    fun showStorageManagerPermissionsScreen(activity:Activity, requestCode: Int) {
        Log.d(TAG, "showStorageManagerPermissionsScreen() called with: activity = $activity, requestCode = $requestCode")
        // Below Android 11 nothing is started, so no result arrives for requestCode.
        if (!isStorageManagerPermissionRequired()) {
            return
        }

        // Opens the all-files access settings page for this package; the result returns to the
        // activity's onActivityResult with requestCode.
        val intent = Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, Uri.parse("package:" + activity.packageName))
        activity.startActivityForResult(intent, requestCode)
    }

    @JvmStatic
    fun isStorageManagerPermissionGranted(): Boolean {
        // Both this and the missing check return false below Android 11, so there they are not
        // opposites.
        return isStorageManagerPermissionRequired() && Environment.isExternalStorageManager()
    }

    @JvmStatic
    fun isStorageManagerPermissionMissing(): Boolean {
        return isStorageManagerPermissionRequired() && !Environment.isExternalStorageManager()
    }

    @JvmStatic
    fun isStorageManagerPermissionRequired(): Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
    }

}
