/*
 * Checks Android runtime permissions for the vault's camera, video, contacts, gallery, storage and
 * share features, explains missing ones in dialogs, requests them and interprets the outcome. Each
 * check method returns true when access is already there; otherwise it records the feature in
 * mLastPermission, clears mHandledPermissionResult and shows a VaultViewHelper dialog.
 * requestPermission sends the mapped manifest permissions with the mapped request code, and
 * handleRequestPermissionResult marks the result as handled and picks a rationale dialog or a
 * settings popup. onConfigurationChanged reads that shared state to rebuild whichever dialog was
 * open after a rotation.
 */
package com.renlatec.myvault.managers;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renlatec.common.util.AppPermissionsUtils;
import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.myvault.R;
import com.renlatec.myvault.viewHelper.VaultViewHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class VaultPermissionsManager {

    public enum Permission {
        CAMERA,
        VIDEO,
        CONTACTS,
        GALLERY,
        STORAGE,
        SHARE
    }

    /**
     * One request code per Permission value. handleRequestPermissionResult picks its dialog text
     * by these codes, and onConfigurationChanged turns mLastPermission back into one of them
     * through permissionRequestCodeMap.
     */
    public final static int REQUEST_CODE_STORAGE = 4000;
    public final static int REQUEST_CODE_CAMERA = 4001;
    public final static int REQUEST_CODE_VIDEO = 4002;
    public final static int REQUEST_CODE_CONTACTS = 4003;
    public final static int REQUEST_CODE_SHARE = 4004;
    public final static int REQUEST_CODE_GALLERY = 4005;

    private static VaultPermissionsManager sInstance;

    /**
     * Every Permission value has an entry, so unboxing the looked-up code in requestPermission and
     * onConfigurationChanged never meets a missing key.
     */
    private HashMap<Permission, Integer> permissionRequestCodeMap = new HashMap<Permission, Integer>() {{
        put(Permission.CAMERA, REQUEST_CODE_CAMERA);
        put(Permission.VIDEO, REQUEST_CODE_VIDEO);
        put(Permission.CONTACTS, REQUEST_CODE_CONTACTS);
        put(Permission.GALLERY, REQUEST_CODE_GALLERY);
        put(Permission.SHARE, REQUEST_CODE_SHARE);
        put(Permission.STORAGE, REQUEST_CODE_STORAGE);
    }};

    /**
     * CAMERA and VIDEO ask for the same three permissions, and GALLERY, STORAGE and SHARE ask for
     * the same storage pair. Each array goes through updateStoragePermissionsIfNeeded before it is
     * requested or checked.
     */
    private HashMap<Permission, String[]> permissionsMap = new HashMap<Permission, String[]>() {{
        put(Permission.CAMERA, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        put(Permission.VIDEO, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        put(Permission.GALLERY, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        put(Permission.CONTACTS, new String[]{Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS});
        put(Permission.STORAGE, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
        put(Permission.SHARE, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE});
    }};
    /**
     * Feature of the most recent failed check or request; it stays null until one happens.
     * handleRequestPermissionResult takes its permission list from here, not from the request
     * code, so the two have to match.
     */
    private Permission mLastPermission;
    /**
     * False while a tutorial dialog from a check method is pending, true once a request result has
     * been handled; onConfigurationChanged uses it to choose which of the two flows to replay.
     */
    private boolean mHandledPermissionResult;

    /**
     * Lazily creates the single instance on first use, taking the class lock only while sInstance
     * is still null.
     */
    public static VaultPermissionsManager getInstance() {

        if (sInstance == null) {
            synchronized (VaultPermissionsManager.class) {
                if (sInstance == null) {
                    sInstance = new VaultPermissionsManager();
                }
            }
        }
        return sInstance;
    }

    private VaultPermissionsManager() {
    }

    /**
     * Holding either READ_CONTACTS or WRITE_CONTACTS is enough to return true. Otherwise the
     * dialog title is the same in both branches and only the body changes, to a settings-removed
     * message when the caller says the user revoked the permission.
     */
    public boolean checkContactsPermissionAndDisplayTutorial(AppCompatActivity activity, boolean permissionHasBeenRemovedFromSettings) {
        String title = "";
        String content = "";

        boolean contactReadPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        boolean contactWritePermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        if (contactReadPermission || contactWritePermission) {
            return true;
        }
        mLastPermission = Permission.CONTACTS;
        mHandledPermissionResult = false;
        if (permissionHasBeenRemovedFromSettings) {
            title = activity.getString(R.string.myvault_contacts_permissions_title);
            content = activity.getString(R.string.myvault_contacts_user_disable_contact_permission);
        } else {
            title = activity.getString(R.string.myvault_contacts_permissions_title);
            content = activity.getString(R.string.myvault_contacts_permissions_content);
        }
        VaultViewHelper.getInstance().displayPermissionsDialog(activity, title, content, "permission");
        return false;
    }

    /**
     * Needs only storage access as decided by checkStoragePermission. The explanation dialog
     * follows the screen orientation, unlike the contacts and storage checks, which always use the
     * portrait dialog.
     */
    public boolean checkGalleryPermissionAndDisplayTutorial(AppCompatActivity activity, boolean permissionHasBeenRemovedFromSettings) {
        String title = "";
        String content = "";

        boolean storagePermission = checkStoragePermission(activity);

        if (storagePermission) {
            return true;
        }
        mLastPermission = Permission.GALLERY;
        mHandledPermissionResult = false;

        title = activity.getString(R.string.myvault_photos_permissions_title);
        if (permissionHasBeenRemovedFromSettings) {
            content = activity.getString(R.string.myvault_photos_user_disable_storage_permission);
        } else {

            content = activity.getString(R.string.myvault_photos_permissions_content);
        }

        if (RenlaTecUiUtils.isScreenOrientationPortrait(activity)) {
            VaultViewHelper.getInstance().displayPermissionsDialog(activity, title, content, "permission");
        } else {
            VaultViewHelper.getInstance().displayPermissionsLandscapeDialog(activity, title, content, "permission");
        }
        return false;
    }

    /**
     * Returns true when AppPermissionsUtils reports the storage manager permission, or else when
     * either external storage permission is granted. For example, READ granted and WRITE denied
     * gives true. The same either-one rule is applied inside handleRequestPermissionResult.
     */
    public boolean checkStoragePermission(Context context) {
        if (AppPermissionsUtils.isStorageManagerPermissionGranted()) {
            return true;
        }
        boolean storagePermissionRead = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean storagePermissionWrite = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean storagePermission = storagePermissionRead || storagePermissionWrite;
        return storagePermission;
    }

    /**
     * Same flow as the gallery check, but with the files texts, and it always shows the portrait
     * dialog.
     */
    public boolean checkStoragePermissionAndDisplayTutorial(AppCompatActivity activity, boolean permissionHasBeenRemovedFromSettings) {
        String title = "";
        String content = "";

        if (!checkStoragePermission(activity)) {
            mLastPermission = Permission.STORAGE;
            mHandledPermissionResult = false;

            title = activity.getString(R.string.myvault_files_permissions_title);
            if (permissionHasBeenRemovedFromSettings) {
                content = activity.getString(R.string.myvault_files_user_disable_storage_permission);
            } else {
                content = activity.getString(R.string.myvault_files_permissions_content);
            }

            VaultViewHelper.getInstance().displayPermissionsDialog(activity, title, content, "permission");

            return false;
        }
        return true;
    }

    /**
     * Camera and video need both camera and storage access. If both are missing, the expanded
     * dialog shows the camera text and the photos text together. If only the camera is missing,
     * the camera text is shown with a tag per feature. If only storage is missing, the photos text
     * is shown with the generic tag and mLastPermission becomes GALLERY. For example, calling with
     * VIDEO while the camera is granted and storage is denied leaves tag "permission" and records
     * GALLERY, so a later replay takes the gallery path.
     */
    public boolean checkCameraPermissionAndDisplayTutorial(AppCompatActivity activity, Permission permission) {

        String title = "";
        String title2 = "";
        String content = "";
        String content2 = "";

        boolean cameraPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

        boolean storagePermission = checkStoragePermission(activity);

        if (cameraPermission && storagePermission) {
            return true;
        } else {
            mLastPermission = permission;
            mHandledPermissionResult = false;

            String tag = "";
            if (permission == Permission.VIDEO) {
                tag = "video_permission";
            } else {
                tag = "camera_permission";
            }
            if (!cameraPermission && !storagePermission) {
                title = activity.getString(R.string.myvault_photos_camera_permissions_title);
                content = activity.getString(R.string.myvault_photos_camera_permissions_content);
                title2 = activity.getString(R.string.myvault_photos_permissions_title);
                content2 = activity.getString(R.string.myvault_photos_permissions_content);
            } else if (!cameraPermission) {
                title = activity.getString(R.string.myvault_photos_camera_permissions_title);
                content = activity.getString(R.string.myvault_photos_camera_permissions_content);
            } else {
                title = activity.getString(R.string.myvault_photos_permissions_title);
                content = activity.getString(R.string.myvault_photos_permissions_content);
                tag = "permission";
                mLastPermission = Permission.GALLERY;
            }
            // title2 and content2 are filled only when both permissions are missing, so in
            // portrait only that case uses the expanded dialog. Landscape always uses the expanded
            // landscape dialog, passing empty second texts in the other cases.
            if (RenlaTecUiUtils.isScreenOrientationPortrait(activity)) {
                if (!TextUtils.isEmpty(title2) && !TextUtils.isEmpty(content2)) {
                    VaultViewHelper.getInstance().displayPermissionsExpandedDialog(activity, title, content, title2, content2, tag);
                } else {
                    VaultViewHelper.getInstance().displayPermissionsDialog(activity, title, content, tag);
                }
            } else {
                VaultViewHelper.getInstance().displayPermissionsExpandedLandscapeDialog(activity, title, content, title2, content2, tag);
            }
        }
        return false;
    }


    /**
     * Shows no tutorial. When storage is missing it asks the system directly under
     * REQUEST_CODE_SHARE and returns false.
     */
    public boolean checkSharePermission(AppCompatActivity activity) {

        if (!checkStoragePermission(activity)) {
            requestPermission(activity, Permission.SHARE);
            return false;
        }
        return true;
    }

    /**
     * Records the feature but leaves mHandledPermissionResult unchanged. When the storage manager
     * permission is held, the storage entries are stripped, so CAMERA then asks only for
     * Manifest.permission.CAMERA. The answer arrives in the activity's permission-result callback
     * with this code.
     */
    public void requestPermission(AppCompatActivity activity, Permission permission) {

        mLastPermission = permission;
        int code = permissionRequestCodeMap.get(permission);
        ActivityCompat.requestPermissions(activity,
                updateStoragePermissionsIfNeeded(permissionsMap.get(permission)),
                code);
    }

    /**
     * Returns true only if every permission listed for mLastPermission, after stripping, now
     * counts as granted. At the first one that is not granted it shows a single dialog or popup
     * and returns false. The requestCode only selects the texts and the tag.
     */
    public boolean handleRequestPermissionResult(AppCompatActivity activity, int requestCode) {
        String title = "";
        String content = "";
        String tag = "permission";

        mHandledPermissionResult = true;

        String[] permissions = permissionsMap.get(mLastPermission);
        // When storage is already satisfied after a camera or video request, the camera must be
        // what was refused, so the camera-disabled text and the feature's own tag are used;
        // otherwise the photos text is shown under the generic tag.
        if (requestCode == REQUEST_CODE_CAMERA || requestCode == REQUEST_CODE_VIDEO) {
            boolean storagePermission = checkStoragePermission(activity);
            if (storagePermission) {
                title = activity.getString(R.string.myvault_photos_camera_permissions_title);
                content = activity.getString(R.string.myvault_photos_user_disable_camera_permission);
                tag = requestCode == REQUEST_CODE_CAMERA ? "camera_permission" : "video_permission";
            } else {
                title = activity.getString(R.string.myvault_photos_permissions_title);
                content = activity.getString(R.string.myvault_photos_permissions_content);
            }
        } else if (requestCode == REQUEST_CODE_CONTACTS) {
            title = activity.getString(R.string.myvault_contacts_permissions_title);
            content = activity.getString(R.string.myvault_contacts_user_disable_contact_permission);
        } else if (requestCode == REQUEST_CODE_STORAGE || requestCode == REQUEST_CODE_GALLERY || requestCode == REQUEST_CODE_SHARE) {
            if (requestCode == REQUEST_CODE_STORAGE) {
                title = activity.getString(R.string.myvault_files_permissions_title);
                content = activity.getString(R.string.myvault_files_user_disable_storage_permission);
            } else if (requestCode == REQUEST_CODE_GALLERY) {
                title = activity.getString(R.string.myvault_photos_permissions_title);
                content = activity.getString(R.string.myvault_photos_user_disable_storage_permission);
            }
        }
        // A storage permission also counts as granted when checkStoragePermission holds, matching
        // the either-one rule. For example, READ granted and WRITE denied lets WRITE pass through
        // the second clause. An array emptied by stripping skips the loop, and the method returns
        // true.
        permissions = updateStoragePermissionsIfNeeded(permissions);
        for (String permission : permissions) {
            boolean permissionGranted = ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_DENIED
                    || ((Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission) || Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission))
                    && checkStoragePermission(activity));
            if (!permissionGranted) {
                // After a request, a false rationale flag means the system will not show its
                // prompt again, so the user is sent to the settings popup; a true flag re-shows
                // the explanation dialog.
                boolean displayContext = ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);

                if (!displayContext) {
                    if (RenlaTecUiUtils.isScreenOrientationPortrait(activity)) {
                        VaultViewHelper.getInstance().displayPermissionsSettingsPopup(activity, title, content);
                    } else {
                        VaultViewHelper.getInstance().displayPermissionsSettingsLandscapePopup(activity, title, content);
                    }
                } else {
                    if (RenlaTecUiUtils.isScreenOrientationPortrait(activity)) {
                        VaultViewHelper.getInstance().displayPermissionsDialog(activity, title, content, tag);
                    } else {
                        VaultViewHelper.getInstance().displayPermissionsLandscapeDialog(activity, title, content, tag);
                    }
                }
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the input array unchanged unless the storage manager permission is held; in that
     * case it returns a new array without the two external storage entries. GALLERY, STORAGE and
     * SHARE then become empty.
     */
    private String[] updateStoragePermissionsIfNeeded(String[] permissions) {
        if (AppPermissionsUtils.isStorageManagerPermissionGranted()) {
            List<String> permissionsList = new ArrayList<>(Arrays.asList(permissions));
            permissionsList.remove(Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionsList.remove(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissions = new String[permissionsList.size()];
            return permissionsList.toArray(permissions);
        }
        return permissions;
    }


    //region onConfigurationChanged
    public void onConfigurationChanged(AppCompatActivity activity, boolean permissionHasBeenRemovedFromSettings) {
        // Looks for an open dialog by tag in a fixed order: video, camera, settings popup,
        // generic. It keeps the first tag it finds, or null if none is shown.
        String tagDialog = null;
        tagDialog = "video_permission";
        if (RenlaTecUiUtils.isDialogFragmentExist(activity, tagDialog)) {
        } else {
            tagDialog = "camera_permission";
            if (RenlaTecUiUtils.isDialogFragmentExist(activity, tagDialog)) {
            } else {
                tagDialog = "permissions_settings";
                if (RenlaTecUiUtils.isDialogFragmentExist(activity, tagDialog)) {
                } else {
                    tagDialog = "permission";
                    if (RenlaTecUiUtils.isDialogFragmentExist(activity, tagDialog)) {
                    } else {
                        tagDialog = null;
                    }
                }
            }
        }

        // The found dialog is dismissed and rebuilt so it matches the new orientation. A handled
        // result is replayed through handleRequestPermissionResult with the code of
        // mLastPermission. A pending tutorial is re-run only for CAMERA, VIDEO and GALLERY; for
        // other features the dialog is just dismissed.
        if (tagDialog != null && mLastPermission != null) {
            RenlaTecUiUtils.dismissDialogFragment(activity, tagDialog);
            if (mHandledPermissionResult) {
                getInstance().handleRequestPermissionResult(activity, permissionRequestCodeMap.get(mLastPermission));
            } else {
                switch (mLastPermission) {
                    case CAMERA:
                    case VIDEO:
                        checkCameraPermissionAndDisplayTutorial(activity, mLastPermission);
                        break;
                    case GALLERY:
                        checkGalleryPermissionAndDisplayTutorial(activity, permissionHasBeenRemovedFromSettings);
                        break;
                }
            }
        }
    }
}
//endregion
