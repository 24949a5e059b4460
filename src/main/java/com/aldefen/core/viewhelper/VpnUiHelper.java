/*
 * Gives the VPN screens one shared helper for alert dialogs and the toolbar. Named dialog methods
 * load their strings from the activity's resources and configure a RenlaTecAlertDialogFragment
 * with one or two buttons, either directly or through the shared builders, then show it with a
 * transition under a fixed or caller-given tag. The toolbar methods do nothing until initToolbar
 * has stored a VpnToolbar, and getCurrentGeoLocationDisplayName turns geo info into a city and
 * country label.
 */
package com.aldefen.core.viewhelper;

import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.renlatec.common.ui.dialogs.RenlaTecAlertDialogFragment;
import com.renlatec.common.util.RenlaTecUiUtils;
import com.aldefen.core.R;
import com.aldefen.core.models.VpnIPGeoInfo;
import com.aldefen.core.models.VpnToolbar;

/**
 * VpnUiHelper the class that can be used by the whole VPN module
 * It containing the reusable view logic across the entire module
 */
public class VpnUiHelper {

    /**
     * Tags under which the dialogs below are shown; the GPS priming dialog instead takes its tag
     * as an argument.
     */
    public static final String DIALOG_TAG_CHANGE_LOCATION = "dialog_change_location";
    public static final String DIALOG_TAG_REMOVE_TRUSTED_NETWORK = "dialog_remove_trusted_network";
    public static final String DIALOG_TAG_TRUSTED_NETWORK_FORCE_DISCONNECT = "dialog_trusted_network_force_disconnect";
    public static final String DIALOG_TAG_VPN_FORCE_DISCONNECT = "vpn_force_disconnect_dialog";
    public static final String DIALOG_TAG_PERMISSIONS_SETTINGS = "dialog_permissions_settings";
    public static final String DIALOG_TAG_GPS_LOCATION_PERMISSIONS = "dialog_gps_location_permissions";
    public static final String DIALOG_TAG_LOCATION_PERMISSIONS = "dialog_location_permissions";
    public static final String DIALOG_TAG_VPN_PERMISSIONS = "vpn_permissions_dialog";

    /**
     * Lazily created single instance shared by the whole process; see getInstance.
     */
    private static VpnUiHelper sInstance;
    /**
     * Set by initToolbar; while null, the toolbar methods do nothing.
     */
    private VpnToolbar mToolbar;

    private VpnUiHelper() {
    }

    /**
     * Checks for null without locking on the fast path, then again inside the class lock so two
     * threads that both saw null cannot each create an instance.
     */
    public static VpnUiHelper getInstance() {
        if(sInstance == null) {
            synchronized (VpnUiHelper.class) {
                if(sInstance == null) {
                    sInstance = new VpnUiHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * Display a dialog for activity with the given params
     *
     * @param activity Activity to add the dialog
     * @param title Dialog title
     * @param description Dialog Description
     * @param buttonLabels List of the button labels
     * @param type Dialog type tag
     */
    public void displayDialog(AppCompatActivity activity, String title, String description, String[] buttonLabels, String type) {
        // Builds a generic two-button dialog with an X button; buttonLabels should hold two
        // labels, matching the fixed button count and the two styles set below.
        RenlaTecAlertDialogFragment dialog = new RenlaTecAlertDialogFragment();

        // Common parameters:
        dialog.setShowXButton(true);
        dialog.setCancelOnBackgroundClick(true);
        dialog.setDialogAreaSolidBackground(true);
        dialog.setNumberOfButtons(2);

        dialog.setButtonLabels(buttonLabels);
        // Styles are given in button order, so the first label takes ButtonStyle1 and the second
        // ButtonStyle2.
        dialog.setButtonStyles(new int[]{R.attr.MPTheme_ButtonStyle1, R.attr.MPTheme_ButtonStyle2});

        // Specific parameters:
        dialog.setTitleText(title);
        dialog.setContentText(description);

        showDialog(activity, dialog, type);
    }

    /**
     * Single entry point for showing a dialog with the shared transition; the settings popup calls
     * showDialogWithTransition directly, which is the same call.
     */
    public void showDialog(AppCompatActivity activity, DialogFragment dialog, String type) {
        RenlaTecUiUtils.showDialogWithTransition(activity, dialog, type);
    }

    /**
     * Loads the change-location title, body and OK and cancel labels from resources and shows them
     * in the generic two-button dialog under DIALOG_TAG_CHANGE_LOCATION.
     */
    public void displayChangeLocationDialog(AppCompatActivity activity) {
        String title = activity.getString(R.string.aldefen_change_location_dialog_title);
        String description = activity.getString(R.string.aldefen_change_location_dialog_body);

        String okBtnStr = activity.getString(R.string.aldefen_change_location_dialog_ok_button);
        String cancelBtnStr = activity.getString(R.string.aldefen_change_location_dialog_cancel_button);

        String[] btnLabels = new String[]{okBtnStr, cancelBtnStr};

        displayDialog(activity, title, description, btnLabels, DIALOG_TAG_CHANGE_LOCATION);
    }


    public void displayRemoveTrustedNetworkDialog(AppCompatActivity activity, final String removedNetworkName) {
        // The removed network name fills the format argument of both the title and the body
        // strings.
        String title = activity.getString(R.string.aldefen_aldefen_trusted_network_dialog_title, removedNetworkName);
        String description = activity.getString(R.string.aldefen_aldefen_trusted_network_dialog_body, removedNetworkName);

        String okBtnStr = activity.getString(R.string.aldefen_aldefen_trusted_network_dialog_ok_button);
        String cancelBtnStr = activity.getString(R.string.aldefen_aldefen_trusted_network_dialog_cancel_button);

        String[] btnLabels = new String[] {okBtnStr, cancelBtnStr};

        displayDialog(activity, title, description, btnLabels, DIALOG_TAG_REMOVE_TRUSTED_NETWORK);
    }


    public void displayTrustedNetworkForceDisconnectDialog(AppCompatActivity activity, final String removedNetworkName) {
        String title = activity.getString(R.string.aldefen_aldefen_trusted_network_force_disconnect_dialog_title, removedNetworkName);
        // Unlike the title, the body string takes no network name argument.
        String description = activity.getString(R.string.aldefen_aldefen_trusted_network_force_disconnect_dialog_body);

        String okBtnStr = activity.getString(R.string.aldefen_aldefen_trusted_network_force_disconnect_dialog_ok_button);
        String cancelBtnStr = activity.getString(R.string.aldefen_aldefen_trusted_network_force_disconnect_dialog_cancel_button);

        String[] btnLabels = new String[] {okBtnStr, cancelBtnStr};

        displayDialog(activity, title, description, btnLabels, DIALOG_TAG_TRUSTED_NETWORK_FORCE_DISCONNECT);
    }


    /**
     * Method used to do the currently common parts of the create the Permission Priming dialog
     *
     * @param activity Activity to add the dialog
     * @param title Dialog title
     * @param msgContent Message Descriptions
     * @param msgConfirmedContent Confirmed message content
     * @param dialogTag Dialog type tag
     */
    private void displayPermissionsPrimingDialog(AppCompatActivity activity, String title, String msgContent, String msgConfirmedContent, String dialogTag) {
        // Shared builder for permission priming dialogs: a single Got it button, no solid dialog
        // background, and a centered layout with the permissions icon, title, message and
        // confirmed message.
        RenlaTecAlertDialogFragment dialog = new RenlaTecAlertDialogFragment();

        // Common parameters:
        dialog.setShowXButton(true);
        dialog.setCancelOnBackgroundClick(true);
        dialog.setDialogAreaSolidBackground(false);
        dialog.setNumberOfButtons(1);

        String gotItBtnStr = activity.getString(R.string.aldefen_got_it);
        dialog.setButtonLabels(new String[]{gotItBtnStr});

        dialog.setButtonStyles(new int[]{R.attr.MPTheme_ButtonStyle1});
        dialog.setSimpleCenterLayout(R.drawable.ic_permissions, title, msgContent, msgConfirmedContent);
        // Shown under the tag the caller gives, so each priming variant keeps its own tag.
        showDialog(activity, dialog, dialogTag);
    }

    /**
     * Method that displays the Permission settings dialog
     * @param activity Activity to add the dialog
     */
    public void displayPermissionsSettingsPopup(AppCompatActivity activity) {
        // Differs from the generic dialog in having no X button and using the three-argument
        // centered layout with the permissions icon, so it is built here rather than through
        // displayDialog.
        RenlaTecAlertDialogFragment dialog = new RenlaTecAlertDialogFragment();

        // Common parameters:
        dialog.setShowXButton(false);
        dialog.setCancelOnBackgroundClick(true);
        dialog.setDialogAreaSolidBackground(true);
        dialog.setNumberOfButtons(2);

        String gotItOkStr = activity.getString(R.string.aldefen_permission_open_settings_ok_btn);
        String gotItCancelStr = activity.getString(R.string.aldefen_permission_open_settings_cancel_btn);
        dialog.setButtonLabels(new String[]{gotItOkStr, gotItCancelStr});

        dialog.setButtonStyles(new int[]{R.attr.MPTheme_ButtonStyle1, R.attr.MPTheme_ButtonStyle2});

        String title = activity.getString(R.string.aldefen_permission_open_settings_title);
        String description = activity.getString(R.string.aldefen_permission_open_settings_content);

        dialog.setSimpleCenterLayout(R.drawable.ic_permissions, title, description);
        RenlaTecUiUtils.showDialogWithTransition(activity, dialog, DIALOG_TAG_PERMISSIONS_SETTINGS);
    }

    /**
     * Method that displays the GPS Location permissions Dialog. Inserting the title, description and confirmed
     * messages on the dialog
     *
     * @param activity Activity to add the dialog
     * @param dialogTag Dialog type tag
     */
    public void displayGPSLocationPermissionsPrimingDialog(AppCompatActivity activity, String dialogTag) {
        // Unlike the other named dialogs, the tag comes from the caller and is passed through
        // unchanged.
        String title = activity.getString(R.string.aldefen_gps_location_permissions_dialog_title);
        String description = activity.getString(R.string.aldefen_gps_location_permissions_dialog_content);
        String confirmedContent = activity.getString(R.string.aldefen_gps_location_permissions_dialog_confired_content);

        displayPermissionsPrimingDialog(activity, title, description, confirmedContent, dialogTag);
    }

    /**
     * Method that displays the permissions Dialog. Inserting the title, description and confirmed
     * messages on the dialog
     *
     * @param activity Activity to add the dialog
     */
    public void displayPermissionsPrimingDialog(AppCompatActivity activity) {
        // Same priming layout as the GPS dialog, with general permission strings and the fixed
        // DIALOG_TAG_VPN_PERMISSIONS tag.
        String title = activity.getString(R.string.aldefen_permissions_dialog_title);
        String description = activity.getString(R.string.aldefen_permissions_dialog_content);
        String confirmedContent = activity.getString(R.string.aldefen_permissions_dialog_confired_content);

        displayPermissionsPrimingDialog(activity, title, description,
                confirmedContent, DIALOG_TAG_VPN_PERMISSIONS);
    }

    /**
     * Joins city and country with a comma and space, skipping empty parts. Examples: Paris and
     * France give "Paris, France"; a null city with France gives "France"; Paris with a null
     * country gives "Paris"; both missing give an empty string, while a null geo info gives null.
     */
    public String getCurrentGeoLocationDisplayName(VpnIPGeoInfo currentGeoLocation) {
        String currentGeoLocationDisplay = null;
        if(currentGeoLocation != null) {
            String city = currentGeoLocation.getCity();
            String country = "";

            // Defaulting to the empty string keeps country non-null for the join below.
            if (currentGeoLocation.getCountryName() != null) {
                country = currentGeoLocation.getCountryName();
            }

            // City is normalised to the empty string so the concatenation below never yields
            // "null".
            if (city == null || city.isEmpty()) {
                city = "";
            }

            if (country != null && !country.isEmpty()) {
                // The separator is added only when a city precedes the country, avoiding a leading
                // comma.
                if (!city.isEmpty()) {
                    city += ", ";
                }

                city += country;
            }

            currentGeoLocationDisplay = city;
        }

        return currentGeoLocationDisplay;
    }

    public void displayForceDisconnectingDialog(AppCompatActivity activity) {
        // Two-button confirmation with an X button; built directly instead of through
        // displayDialog, although it uses the same settings.
        RenlaTecAlertDialogFragment dialog = new RenlaTecAlertDialogFragment();

        // Common parameters:
        dialog.setShowXButton(true);
        dialog.setCancelOnBackgroundClick(true);
        dialog.setDialogAreaSolidBackground(true);
        dialog.setNumberOfButtons(2);

        String okBtnStr = activity.getString(R.string.aldefen_force_disconnect_ok_button);
        String cancelBtnStr = activity.getString(R.string.aldefen_force_disconnect_cancel_button);
        dialog.setButtonLabels(new String[]{okBtnStr, cancelBtnStr});

        dialog.setButtonStyles(new int[]{R.attr.MPTheme_ButtonStyle1, R.attr.MPTheme_ButtonStyle2});

        dialog.setTitleText(activity.getString(R.string.aldefen_force_disconnect_title));
        dialog.setContentText(activity.getString(R.string.aldefen_force_disconnect_content));
        showDialog(activity, dialog, DIALOG_TAG_VPN_FORCE_DISCONNECT);
    }

    /**
     * Must be called before the showToolbar methods, which silently do nothing while no toolbar is
     * stored.
     */
    public void initToolbar(VpnToolbar toolbar) {
        this.mToolbar = toolbar;
    }

    /**
     * The method will show the app toolbar
     *
     * @param title Toolbar title text
     * @param shouldBeLogo Should the toolbar display a Logo or the title
     * @param rightEnd Should the right end X button be shown
     */
    public void showToolbar(AppCompatActivity activity, boolean shouldBeLogo, String title, boolean rightEnd) {
        // Reads the field once into a local, so the null check and the call use the same toolbar
        // even if initToolbar replaces it meanwhile.
        VpnToolbar toolbar = this.mToolbar;
        if(toolbar != null) {
            // Passes null for the custom view; showToolbarWithCustomView is the variant that
            // supplies one.
            toolbar.showToolbar(activity, shouldBeLogo, title, rightEnd, null);
        }
    }

    public void showToolbarWithCustomView(AppCompatActivity activity, boolean shouldBeLogo, View customView) {
        VpnToolbar toolbar = this.mToolbar;
        if(toolbar != null) {
            // Passes an empty title and false for the right-end X button alongside the custom
            // view.
            toolbar.showToolbar(activity, shouldBeLogo, "", false, customView);
        }
    }
}
