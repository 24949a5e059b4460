/*
 * Builds and shows the vault's confirmation, permission and progress dialogs, launches system
 * intents for sharing, dialing and email, and drives shared on-screen views such as the loader,
 * toolbar, clipboard banner and photo grid. Every dialog method follows one sequence: create a
 * RenlaTecAlertDialogFragment, set the X button, background behaviour, button count, labels and
 * styles, fill the center either with a simple layout or with VaultExpandedDialogFactory plus
 * bundle arguments, then show it through RenlaTecUiUtils under a tag. The view helpers look up
 * views by id in the activity passed in, so each depends on that activity's layout holding the
 * expected ids. The single instance has no instance state.
 */
package com.renlatec.myvault.viewHelper;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.garlavo.managers.MyBrowserManager;
import com.renlatec.common.mypermissions.core.interfaces.AnimationListenerImpl;
import com.renlatec.common.ui.dialogs.RenlaTecAlertDialogFragment;
import com.renlatec.common.ui.views.RenlaTecToolbar;
import com.renlatec.common.util.RenlaTecUiUtils;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.R;
import com.renlatec.myvault.managers.PhotosManager;
import com.renlatec.myvault.managers.VaultFieldValidatorManager;
import com.renlatec.myvault.migration.MigrationUtils;
import com.renlatec.myvault.models.VaultField;
import com.renlatec.myvault.models.VaultFieldValidator;
import com.renlatec.myvault.threading.VaultExecutorHandler;
import com.renlatec.myvault.utils.FileUtils;
import com.renlatec.myvault.utils.PasswordUtil;
import com.renlatec.myvault.views.GridViewWithSpacing;
import com.renlatec.myvault.views.activities.VaultExpandedDialogFactory;
import com.renlatec.myvault.views.activities.VaultNewFieldsActivity;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

/**
 * Reached only through getInstance. It has no instance fields, so the one object just groups these
 * helpers.
 */
public class VaultViewHelper {
    /**
     * Created on the first getInstance call and reused after that.
     */
    private static VaultViewHelper mInstance;

    /**
     * Each dialog below is shown under one of these tags unless the caller passes its own.
     * DIALOG_TAG_PERMISSIONS_SETTINGS is used by both permission-settings popups, so the tag alone
     * does not tell the portrait and landscape versions apart.
     */
    public static final String DIALOG_TAG_DELETE_CONFIRMATION = "delete_confirmation";
    public static final String DIALOG_TAG_SHARE_CONFIRMATION = "share_confirmation";
    public static final String DIALOG_TAG_DISCARD_CHANGES = "discard_changes";
    public static final String DIALOG_TAG_DELETE_FROM_PHONE_CONFIRMATION = "delete_from_phone_confirmation";
    public static final String DIALOG_TAG_EXPORT_DATA = "export_data";
    /**
     * Shared by the import, export and delete "keep running in background" dialogs. A listener
     * that needs to know which of the three answered must track that itself.
     */
    public static final String DIALOG_TAG_KEEP_RUNNING_IN_BACKGROUND = "keep_running_task";
    public static final String DIALOG_TAG_VIDEO_PERMISSION = "video_permission";
    public static final String DIALOG_TAG_UNHIDE_PHOTOS = "unhide_photos";
    public static final String DIALOG_TAG_CAMERA_PERMISSION = "camera_permission";
    public static final String DIALOG_TAG_PERMISSIONS_SETTINGS = "permissions_settings";
    public static final String DIALOG_TAG_TUTORIAL = "tutorial";
    public static final String DIALOG_TAG_STORAGE_MANAGER_PERMISSION = "storage_manager_permission";
    public static final String DIALOG_TAG_PERMISSION = "permission";

    /**
     * Key under which displayStorageManagerPermissionsDialog stores the caller's request code in
     * the dialog's result arguments.
     */
    public static final String DIALOG_ARG_REQUEST_CODE = "request_code";

    /**
     * Both shareFile and shareFiles start their chooser with this code, so a result under it may
     * come from either a single or a multiple share.
     */
    public static final int REQUEST_CODE_SHARE_FILE = 200;
    /**
     * Private so that instances come only from getInstance.
     */
    private VaultViewHelper(){

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static VaultViewHelper getInstance(){
        if(mInstance == null){
            mInstance = new VaultViewHelper();
        }

        return mInstance;
    }

    /**
     * bottomButtonRoot must contain a TextView with id buttonLabel and an ImageView with id icon.
     * If either is missing, findViewById returns null and the setter call throws. iconId is a
     * drawable resource id.
     */
    public void initBottomButton(final View bottomButtonRoot, final String label, final int iconId){
        TextView buttonLabel = (TextView)bottomButtonRoot.findViewById(R.id.buttonLabel);

        buttonLabel.setText(label);
        ImageView icon = (ImageView)bottomButtonRoot.findViewById(R.id.icon);

        icon.setImageResource(iconId);
    }

    /**
     * This is the only dialog here that hides the X button and closes on a tap outside it. Button
     * 0 is "go to app settings" and button 1 is cancel. Acting on the choice is left to whatever
     * handles the DIALOG_TAG_PERMISSIONS_SETTINGS result.
     */
    public void displayPermissionsSettingsPopup(AppCompatActivity activity, String title, String content){
        RenlaTecAlertDialogFragment alertDialogFragment = new RenlaTecAlertDialogFragment();
        alertDialogFragment.setShowXButton(false);
        alertDialogFragment.setCancelOnBackgroundClick(true);
        alertDialogFragment.setDialogAreaSolidBackground(true);
        alertDialogFragment.setNumberOfButtons(2);
        // Labels and styles are matched by index: the first label gets ButtonStyle1 and the second
        // gets ButtonStyle2. Both arrays must stay the same length as setNumberOfButtons.
        String[] buttonLabels = new String[]{activity.getString(R.string.renlatec_go_to_app_settings), activity.getString(R.string.renlatec_button_cancel)};
        alertDialogFragment.setButtonLabels(buttonLabels);
        int[] buttonStyles = new int[]{R.attr.MPTheme_ButtonStyle1, R.attr.MPTheme_ButtonStyle2};
        alertDialogFragment.setButtonStyles(buttonStyles);

        alertDialogFragment.setSimpleCenterLayout(R.drawable.ic_permissions, title, content);
        RenlaTecUiUtils.showDialogWithTransition(activity, alertDialogFragment, DIALOG_TAG_PERMISSIONS_SETTINGS);
    }

    /**
     * Landscape form of the settings popup. It swaps the simple center layout for
     * VaultExpandedDialogFactory with the landscape layout and uses a fixed button width. Unlike
     * the portrait popup, it shows the X button, ignores outside taps and uses no solid
     * background.
     */
    public void displayPermissionsSettingsLandscapePopup(final AppCompatActivity activity, String title, String content){
        RenlaTecAlertDialogFragment alertDialogFragment = new RenlaTecAlertDialogFragment();
        alertDialogFragment.setShowXButton(true);
        alertDialogFragment.setCancelOnBackgroundClick(false);
        alertDialogFragment.setDialogAreaSolidBackground(false);
        alertDialogFragment.setNumberOfButtons(2);
        String[] buttonLabels = new String[]{activity.getString(R.string.renlatec_go_to_app_settings), activity.getString(R.string.renlatec_button_cancel)};
        alertDialogFragment.setButtonLabels(buttonLabels);
        int[] buttonStyles = new int[]{R.attr.MPTheme_ButtonStyle1, R.attr.MPTheme_ButtonStyle2};
        alertDialogFragment.setButtonStyles(buttonStyles);
        // The dp-to-pixel result is cast to int, which drops any fraction. The same 320 dp width
        // is used by every landscape variant.
        alertDialogFragment.setButtonWidth((int)RenlaTecUiUtils.convertDpToPixels(activity, 320));

        // The factory is given as a class rather than an instance, so the dialog builds its center
        // view itself from the arguments set below.
        alertDialogFragment.setCenterViewFactory(VaultExpandedDialogFactory.class);
        // The fragment's existing bundle is added to, not replaced. It must be non-null at this
        // point, or the put calls throw.
        Bundle args = alertDialogFragment.getArguments();
        // These literal keys are shared with the center view factory. Renaming a key here alone
        // means that value is no longer picked up.
        args.putInt("layoutResource", R.layout.vault_permissions_expanded_dialog_landscape);

        args.putString("title1Text", title);
        args.putString("content1Text", content);
        // The second title/content pair is set to empty strings, so only the first block carries
        // caller text.
        args.putString("title2Text", "");
        args.putString("content2Text", "");
        args.putString("confirmedContentText", activity.getString(R.string.renlatec_permissions_confirmed_content));

        RenlaTecUiUtils.showDialogWithTransition(activity, alertDialogFragment, DIALOG_TAG_PERMISSIONS_SETTINGS);
    }

    /**
     * Two-block explanation dialog with a single "got it" button, using the portrait expanded
     * layout. The caller chooses the tag, so several permission flows can reuse this layout and
     * still be told apart.
     */
    public void displayPermissionsExpandedDialog(final AppCompatActivity activity, String title1, String content1, String title2, String content2, String tag){
        RenlaTecAlertDialogFragment alertDialogFragment = new RenlaTecAlertDialogFragment();
        alertDialogFragment.setShowXButton(true);
        alertDialogFragment.setCancelOnBackgroundClick(false);
        alertDialogFragment.setDialogAreaSolidBackground(false);
        alertDialogFragment.setNumberOfButtons(1);
        String[] buttonLabels = new String[]{activity.getString(R.string.renlatec_got_it)};
        alertDialogFragment.setButtonLabels(buttonLabels);
        int[] buttonStyles = new int[]{R.attr.MPTheme_ButtonStyle1};
        alertDialogFragment.setButtonStyles(buttonStyles);

        alertDialogFragment.setCenterViewFactory(VaultExpandedDialogFactory.class);
        Bundle args = alertDialogFragment.getArguments();
        args.putInt("layoutResource", R.layout.vault_permissions_expanded_dialog);
        // Of the expanded-factory dialogs, only this portrait one passes an image. The landscape
        // layouts receive no imageResource key.
        args.putInt("imageResource", R.drawable.ic_permissions);
        args.putString("title1Text", title1);
        args.putString("content1Text", content1);
        args.putString("title2Text", title2);
        args.putString("content2Text", content2);

        args.putString("confirmedContentText", activity.getString(R.string.renlatec_permissions_confirmed_content));

        RenlaTecUiUtils.showDialogWithTransition(activity, alertDialogFragment, tag);
    }

    /**
     * Single-block landscape dialog. Unlike displayPermissionsSettingsLandscapePopup, it puts no
     * title2Text or content2Text keys at all and shows one button instead of two.
     */
    public void displayPermissionsLandscapeDialog(final AppCompatActivity activity, String title, String content, String tag){
        RenlaTecAlertDialogFragment alertDialogFragment = new RenlaTecAlertDialogFragment();
        alertDialogFragment.setShowXButton(true);
        alertDialogFragment.setCancelOnBackgroundClick(false);
        alertDialogFragment.setDialogAreaSolidBackground(false);
        alertDialogFragment.setNumberOfButtons(1);
        String[] buttonLabels = new String[]{activity.getString(R.string.renlatec_got_it)};
        alertDialogFragment.setButtonLabels(buttonLabels);
        int[] buttonStyles = new int[]{R.attr.MPTheme_ButtonStyle1};
        alertDialogFragment.setButtonStyles(buttonStyles);
        alertDialogFragment.setButtonWidth((int)RenlaTecUiUtils.convertDpToPixels(activity, 320));

        alertDialogFragment.setCenterViewFactory(VaultExpandedDialogFactory.class);
        Bundle args = alertDialogFragment.getArguments();
        args.putInt("layoutResource", R.layout.vault_permissions_expanded_dialog_landscape);

        args.putString("title1Text", title);
        args.putString("content1Text", content);
        args.putString("confirmedContentText", activity.getString(R.string.renlatec_permissions_confirmed_content));

        RenlaTecUiUtils.showDialogWithTransition(activity, alertDialogFragment, tag);
    }

    /**
     * Same content as displayPermissionsExpandedDialog, but with the landscape layout, the fixed
     * 320 dp button width and no image argument.
     */
    public void displayPermissionsExpandedLandscapeDialog(final AppCompatActivity activity, String title1, String content1, String title2, String content2, String tag){
        RenlaTecAlertDialogFragment alertDialogFragment = new RenlaTecAlertDialogFragment();
        alertDialogFragment.setShowXButton(true);
        alertDialogFragment.setCancelOnBackgroundClick(false);
        alertDialogFragment.setDialogAreaSolidBackground(false);
        alertDialogFragment.setNumberOfButtons(1);
        String[] buttonLabels = new String[]{activity.getString(R.string.renlatec_got_it)};
        alertDialogFragment.setButtonLabels(buttonLabels);
        int[] buttonStyles = new int[]{R.attr.MPTheme_ButtonStyle1};
        alertDialogFragment.setButtonStyles(buttonStyles);
        alertDialogFragment.setButtonWidth((int)RenlaTecUiUtils.convertDpToPixels(activity, 320));

        alertDialogFragment.setCenterViewFactory(VaultExpandedDialogFactory.class);
        Bundle args = alertDialogFragment.getArguments();
        args.putInt("layoutResource", R.layout.vault_permissions_expanded_dialog_landscape);

        args.putString("title1Text", title1);
        args.putString("content1Text", content1);
        args.putString("title2Text", title2);
        args.putString("content2Text", content2);
        args.putString("confirmedContentText", activity.getString(R.string.renlatec_permissions_confirmed_content));

        RenlaTecUiUtils.showDialogWithTransition(activity, alertDialogFragment, tag);
    }

    /**
     * Portrait single-block dialog. The four-argument setSimpleCenterLayout also passes the
     * confirmed-content text, which displayPermissionsSettingsPopup's three-argument call does
     * not.
     */
    public void displayPermissionsDialog(final AppCompatActivity activity, String title, String content, String tag){
        RenlaTecAlertDialogFragment alertDialogFragment = new RenlaTecAlertDialogFragment();
        alertDialogFragment.setShowXButton(true);
        alertDialogFragment.setCancelOnBackgroundClick(false);
        alertDialogFragment.setDialogAreaSolidBackground(false);
        alertDialogFragment.setNumberOfButtons(1);
        String[] buttonLabels = new String[]{activity.getString(R.string.renlatec_got_it)};
        alertDialogFragment.setButtonLabels(buttonLabels);
        int[] buttonStyles = new int[]{R.attr.MPTheme_ButtonStyle1};
        alertDialogFragment.setButtonStyles(buttonStyles);

        alertDialogFragment.setSimpleCenterLayout(R.drawable.ic_permissions, title, content, activity.getString(R.string.renlatec_permissions_confirmed_content));
        RenlaTecUiUtils.showDialogWithTransition(activity, alertDialogFragment, tag);
    }

    /**
     * Title and content come from fixed resources. The only caller-supplied input is requestCode,
     * which travels with the dialog so the result handler can tell which request opened it.
     */
    public void displayStorageManagerPermissionsDialog(final AppCompatActivity activity, int requestCode){
        RenlaTecAlertDialogFragment alertDialogFragment = new RenlaTecAlertDialogFragment();
        alertDialogFragment.setShowXButton(true);
        alertDialogFragment.setCancelOnBackgroundClick(false);
        alertDialogFragment.setDialogAreaSolidBackground(false);
        alertDialogFragment.setNumberOfButtons(1);
        String[] buttonLabels = new String[]{activity.getString(R.string.renlatec_got_it)};
        alertDialogFragment.setButtonLabels(buttonLabels);
        int[] buttonStyles = new int[]{R.attr.MPTheme_ButtonStyle1};
        alertDialogFragment.setButtonStyles(buttonStyles);

        alertDialogFragment.setSimpleCenterLayout(R.drawable.ic_permissions, activity.getString(R.string.vault_storage_manager_dialog_title), activity.getString(R.string.vault_storage_manager_dialog_content));

        // A new bundle is built here, separate from the fragment arguments, and is handed over
        // through setResultArgs.
        Bundle bundle = new Bundle();
        bundle.putInt(DIALOG_ARG_REQUEST_CODE, requestCode);

        alertDialogFragment.setResultArgs(bundle);

        RenlaTecUiUtils.showDialogWithTransition(activity, alertDialogFragment, DIALOG_TAG_STORAGE_MANAGER_PERMISSION);
    }

    /**
     * Passes 0 as the image id and empty strings for title and confirmed text, so text is the only
     * content given to the layout.
     */
    public void displayTutorialDialog(final AppCompatActivity activity, String text){
        RenlaTecAlertDialogFragment alertDialogFragment = new RenlaTecAlertDialogFragment();
        alertDialogFragment.setShowXButton(true);
        alertDialogFragment.setCancelOnBackgroundClick(false);
        alertDialogFragment.setDialogAreaSolidBackground(false);
        alertDialogFragment.setNumberOfButtons(1);
        String[] buttonLabels = new String[]{activity.getString(R.string.renlatec_got_it)};
        alertDialogFragment.setButtonLabels(buttonLabels);
        int[] buttonStyles = new int[]{R.attr.MPTheme_ButtonStyle1};
        alertDialogFragment.setButtonStyles(buttonStyles);

        // The four-argument form is used with a zero image id, matching the permission dialogs'
        // call shape without an icon.
        alertDialogFragment.setSimpleCenterLayout(0, "", text, "");
        RenlaTecUiUtils.showDialogWithTransition(activity, alertDialogFragment, DIALOG_TAG_TUTORIAL);
    }


    /**
     * The caller supplies the button labels. btnLabels should hold two entries to match
     * setNumberOfButtons(2) and the two styles. msg becomes the title and errorMsg the body.
     */
    public void displayDeleteDialog(final AppCompatActivity activity, String msg, String errorMsg, String[] btnLabels){
        RenlaTecAlertDialogFragment alertDialogFragment = new RenlaTecAlertDialogFragment();
        alertDialogFragment.setShowXButton(true);
        alertDialogFragment.setCancelOnBackgroundClick(false);
        alertDialogFragment.setDialogAreaSolidBackground(true);
        alertDialogFragment.setNumberOfButtons(2);
        alertDialogFragment.setButtonLabels(btnLabels);
        int[] buttonStyles = new int[]{R.attr.MPTheme_ButtonStyle1, R.attr.MPTheme_ButtonStyle2};
        alertDialogFragment.setButtonStyles(buttonStyles);

        alertDialogFragment.setTitleText(msg);
        alertDialogFragment.setContentText(errorMsg);
        RenlaTecUiUtils.showDialogWithTransition(activity, alertDialogFragment, DIALOG_TAG_DELETE_CONFIRMATION);

    }

    /**
     * Same layout as the delete dialog, but the labels come from resources: share first, cancel
     * second.
     */
    public void displayShareDialog(final AppCompatActivity activity, String msg, String errorMsg){
        RenlaTecAlertDialogFragment alertDialogFragment = new RenlaTecAlertDialogFragment();
        alertDialogFragment.setShowXButton(true);
        alertDialogFragment.setCancelOnBackgroundClick(false);
        alertDialogFragment.setDialogAreaSolidBackground(true);
        alertDialogFragment.setNumberOfButtons(2);
        String[] btnLables = new String[]{activity.getString(R.string.myvault_share_btn), activity.getString(R.string.myvault_cancel_btn)};
        alertDialogFragment.setButtonLabels(btnLables);
        int[] buttonStyles = new int[]{R.attr.MPTheme_ButtonStyle1, R.attr.MPTheme_ButtonStyle2};
        alertDialogFragment.setButtonStyles(buttonStyles);

        alertDialogFragment.setTitleText(msg);
        alertDialogFragment.setContentText(errorMsg);
        RenlaTecUiUtils.showDialogWithTransition(activity, alertDialogFragment, DIALOG_TAG_SHARE_CONFIRMATION);

    }

    /**
     * Button 0 is save and button 1 is discard. Only the title comes from the caller; the body
     * text is fixed.
     */
    public void displayDiscardChangesDialog(final AppCompatActivity activity, String msg){
        RenlaTecAlertDialogFragment alertDialogFragment = new RenlaTecAlertDialogFragment();
        alertDialogFragment.setShowXButton(true);
        alertDialogFragment.setCancelOnBackgroundClick(false);
        alertDialogFragment.setDialogAreaSolidBackground(true);
        alertDialogFragment.setNumberOfButtons(2);
        String[] btnLables = new String[]{activity.getString(R.string.myvault_contacts_save_disacrd_popup_save_btn), activity.getString(R.string.myvault_contacts_save_disacrd_popup_discard_btn)};
        alertDialogFragment.setButtonLabels(btnLables);
        int[] buttonStyles = new int[]{R.attr.MPTheme_ButtonStyle1, R.attr.MPTheme_ButtonStyle2};
        alertDialogFragment.setButtonStyles(buttonStyles);

        alertDialogFragment.setTitleText(msg);
        alertDialogFragment.setContentText(activity.getString(R.string.myvault_contacts_save_discard_popup_content));

        RenlaTecUiUtils.showDialogWithTransition(activity, alertDialogFragment, DIALOG_TAG_DISCARD_CHANGES);
    }

    /**
     * Built exactly like displayDeleteDialog. Only the tag differs, which lets the result handler
     * separate the two delete confirmations.
     */
    public void displayDeleteOrigianlDialog(final AppCompatActivity activity, String msg, String errorMsg, String[] btnLabels){
        RenlaTecAlertDialogFragment alertDialogFragment = new RenlaTecAlertDialogFragment();
        alertDialogFragment.setShowXButton(true);
        alertDialogFragment.setCancelOnBackgroundClick(false);
        alertDialogFragment.setDialogAreaSolidBackground(true);
        alertDialogFragment.setNumberOfButtons(2);
        alertDialogFragment.setButtonLabels(btnLabels);
        int[] buttonStyles = new int[]{R.attr.MPTheme_ButtonStyle1, R.attr.MPTheme_ButtonStyle2};
        alertDialogFragment.setButtonStyles(buttonStyles);

        alertDialogFragment.setTitleText(msg);
        alertDialogFragment.setContentText(errorMsg);
        RenlaTecUiUtils.showDialogWithTransition(activity, alertDialogFragment, DIALOG_TAG_DELETE_FROM_PHONE_CONFIRMATION);

    }

    /**
     * The labels come before the texts in this parameter list, unlike the delete dialogs, where
     * they come last.
     */
    public void displayUnhidePhotosDialog(final AppCompatActivity activity, String[] btnLables, String msg, String errorMsg){
        RenlaTecAlertDialogFragment alertDialogFragment = new RenlaTecAlertDialogFragment();
        alertDialogFragment.setShowXButton(true);
        alertDialogFragment.setCancelOnBackgroundClick(false);
        alertDialogFragment.setDialogAreaSolidBackground(true);
        alertDialogFragment.setNumberOfButtons(2);
        alertDialogFragment.setButtonLabels(btnLables);
        int[] buttonStyles = new int[]{R.attr.MPTheme_ButtonStyle1, R.attr.MPTheme_ButtonStyle2};
        alertDialogFragment.setButtonStyles(buttonStyles);

        alertDialogFragment.setTitleText(msg);
        alertDialogFragment.setContentText(errorMsg);
        RenlaTecUiUtils.showDialogWithTransition(activity, alertDialogFragment, DIALOG_TAG_UNHIDE_PHOTOS);

    }

    /**
     * All text comes from resources. The tag is shared with the export and delete variants.
     */
    public void displayKeepImportingInBackgroundDialog(final AppCompatActivity activity){
        RenlaTecAlertDialogFragment alertDialogFragment = new RenlaTecAlertDialogFragment();
        alertDialogFragment.setShowXButton(true);
        alertDialogFragment.setCancelOnBackgroundClick(false);
        alertDialogFragment.setDialogAreaSolidBackground(true);
        alertDialogFragment.setNumberOfButtons(2);
        String[] btnLables = new String[]{activity.getString(R.string.myvault_keep_importing_in_background_dialog_ok_btn), activity.getString(R.string.myvault_keep_importing_in_background_dialog_cancel_btn)};
        alertDialogFragment.setButtonLabels(btnLables);
        int[] buttonStyles = new int[]{R.attr.MPTheme_ButtonStyle1, R.attr.MPTheme_ButtonStyle2};
        alertDialogFragment.setButtonStyles(buttonStyles);
        String msg = activity.getString(R.string.myvault_keep_importing_in_background_dialog_title);
        String errorMsg = activity.getString(R.string.myvault_keep_importing_in_background_dialog_content);
        alertDialogFragment.setTitleText(msg);
        alertDialogFragment.setContentText(errorMsg);
        RenlaTecUiUtils.showDialogWithTransition(activity, alertDialogFragment, DIALOG_TAG_KEEP_RUNNING_IN_BACKGROUND);

    }

    /**
     * Identical to the import variant except for the export string resources.
     */
    public void displayKeepExportingInBackgroundDialog(final AppCompatActivity activity){
        RenlaTecAlertDialogFragment alertDialogFragment = new RenlaTecAlertDialogFragment();
        alertDialogFragment.setShowXButton(true);
        alertDialogFragment.setCancelOnBackgroundClick(false);
        alertDialogFragment.setDialogAreaSolidBackground(true);
        alertDialogFragment.setNumberOfButtons(2);
        String[] btnLables = new String[]{activity.getString(R.string.myvault_keep_exporting_in_background_dialog_ok_btn), activity.getString(R.string.myvault_keep_exporting_in_background_dialog_cancel_btn)};
        alertDialogFragment.setButtonLabels(btnLables);
        int[] buttonStyles = new int[]{R.attr.MPTheme_ButtonStyle1, R.attr.MPTheme_ButtonStyle2};
        alertDialogFragment.setButtonStyles(buttonStyles);
        String msg = activity.getString(R.string.myvault_keep_exporting_in_background_dialog_title);
        String errorMsg = activity.getString(R.string.myvault_keep_exporting_in_background_dialog_content);
        alertDialogFragment.setTitleText(msg);
        alertDialogFragment.setContentText(errorMsg);
        RenlaTecUiUtils.showDialogWithTransition(activity, alertDialogFragment, DIALOG_TAG_KEEP_RUNNING_IN_BACKGROUND);

    }

    /**
     * Identical to the import variant except for the delete string resources.
     */
    public void displayKeepDeletingInBackgroundDialog(final AppCompatActivity activity){
        RenlaTecAlertDialogFragment alertDialogFragment = new RenlaTecAlertDialogFragment();
        alertDialogFragment.setShowXButton(true);
        alertDialogFragment.setCancelOnBackgroundClick(false);
        alertDialogFragment.setDialogAreaSolidBackground(true);
        alertDialogFragment.setNumberOfButtons(2);
        String[] btnLables = new String[]{activity.getString(R.string.myvault_keep_deleting_in_background_dialog_ok_btn), activity.getString(R.string.myvault_keep_deleting_in_background_dialog_cancel_btn)};
        alertDialogFragment.setButtonLabels(btnLables);
        int[] buttonStyles = new int[]{R.attr.MPTheme_ButtonStyle1, R.attr.MPTheme_ButtonStyle2};
        alertDialogFragment.setButtonStyles(buttonStyles);
        String msg = activity.getString(R.string.myvault_keep_deleting_in_background_dialog_title);
        String errorMsg = activity.getString(R.string.myvault_keep_deleting_in_background_dialog_content);
        alertDialogFragment.setTitleText(msg);
        alertDialogFragment.setContentText(errorMsg);
        RenlaTecUiUtils.showDialogWithTransition(activity, alertDialogFragment, DIALOG_TAG_KEEP_RUNNING_IN_BACKGROUND);

    }

    /**
     * Builds the content URIs and fires the chooser inside a Runnable handed to
     * VaultExecutorHandler, so this method returns before the chooser opens. Any exception,
     * including one from URI creation, is logged and no chooser appears.
     */
    public void shareFiles(final AppCompatActivity activity, final ArrayList<File> files){
        Runnable r = new Runnable() {

            @Override

            public void run() {
                ArrayList<Uri> uris = null;
                try {
                    uris = FileUtils.createUriFromFiles(activity, files);
                    Intent shareIntent = new Intent();
                    // The wildcard MIME type lets files of mixed types go in one share.
                    // ACTION_SEND_MULTIPLE reads EXTRA_STREAM as a parcelable list of URIs.
                    shareIntent.setType("*/*");
                    shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
                    shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                    // The chooser result returns to the activity under REQUEST_CODE_SHARE_FILE.
                    activity.startActivityForResult(Intent.createChooser(shareIntent, activity.getString(R.string.renlatec_share_file_title)), REQUEST_CODE_SHARE_FILE);
                } catch (Exception ex) {
                    MPRLog.e("MyVault", VaultViewHelper.class.getSimpleName() + ": shareFiles(): ", ex);
                }

            }
        };
        VaultExecutorHandler.getInstance().execute(r);

    }

    /**
     * Unlike shareFiles, this runs on the caller's thread and uses ACTION_SEND with a single URI.
     * A failure only prints a stack trace, and no chooser is shown.
     */
    public void shareFile(AppCompatActivity activity, File file){
        try {
            Uri uri = FileUtils.createUriFromFile(activity, file);
            Intent shareIntent = new Intent();
            shareIntent.setType("*/*");
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            activity.startActivityForResult(Intent.createChooser(shareIntent, activity.getString(R.string.renlatec_share_file_title)), REQUEST_CODE_SHARE_FILE);
        } catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * A null or empty number does nothing. ACTION_DIAL opens the dialer with a "tel:" URI, for
     * example "tel:5551234", pre-filled without placing the call.
     */
    public void openPhoneDialer(AppCompatActivity activity, String phoneNum){
        if(!TextUtils.isEmpty(phoneNum)){
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(Uri.parse("tel:"+phoneNum));
            activity.startActivity(intent);
        }
    }

    /**
     * A null or empty address does nothing. EXTRA_EMAIL must be a String array, even for one
     * recipient. The chooser reuses the share-file title string.
     */
    public void sendEmail(AppCompatActivity activity, String emailAddress){
        if(!TextUtils.isEmpty(emailAddress)){
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_EMAIL, new String[] {emailAddress});
            activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.renlatec_share_file_title)));
        }
    }

    /**
     * Appends a deletable field named key with value script, then tells the adapter about the one
     * new row at the last index. For example, a list of 3 becomes 4 and position 3 is reported.
     * Nothing happens if key is empty or the adapter or list is null. script is not checked.
     */
    public void addNewFields(RecyclerView.Adapter adapter, ArrayList<VaultField> fields, String key, String script){
        if(!TextUtils.isEmpty(key) && adapter != null && fields != null) {
            VaultField vaultField = new VaultField();
            vaultField.setFieldName(key);
            vaultField.setFieldValue(script);
            vaultField.setCanBeDeleted(true);
            fields.add(vaultField);
            adapter.notifyItemInserted(fields.size() - 1);
        }
    }

    /**
     * Removes the row and notifies the adapter at the same index so the removal animates. A
     * position equal to or past the size is ignored: with 3 fields, position 3 does nothing.
     */
    public void deleteField(RecyclerView.Adapter adapter, ArrayList<VaultField> fields, int position){
        if(fields != null && position < fields.size()){
            fields.remove(position);
            adapter.notifyItemRemoved(position);

        }
    }

    /**
     * The activity layout must contain renlatec_toolbar. clearAll runs first so icons from an
     * earlier setup do not remain.
     */
    public void createToolbarWithBackButton(AppCompatActivity activity){
        RenlaTecToolbar renlaTecToolbar = (RenlaTecToolbar)activity.findViewById(R.id.renlatec_toolbar);
        renlaTecToolbar.clearAll();
        // Called without arguments, this sets the toolbar's default back icon. displayLoader uses
        // the drawable overload to set a different one.
        renlaTecToolbar.setBackIcon();
        renlaTecToolbar.setTitle("");
        renlaTecToolbar.setMainIcons(RenlaTecToolbar.MainButtonVisibility.MENU_START_LOGO_END);
        // Registers the toolbar as the activity's action bar, so options menu items are placed on
        // it.
        activity.setSupportActionBar(renlaTecToolbar);
    }

    /**
     * If the layout has the copyToClipbaordView banner, the banner shows the field name, slides
     * up, then slides down and hides. The clipboard write at the end runs whether or not the
     * banner exists, and it puts the full text on the clipboard as plain text with an empty label.
     */
    public void copyToClipboard(AppCompatActivity activity, String field, String text){
        final View copyToClipbaordView = activity.findViewById(R.id.copyToClipbaordView);
        if(copyToClipbaordView != null){
            copyToClipbaordView.setVisibility(View.VISIBLE);
            TextView copiedText = (TextView)copyToClipbaordView.findViewById(R.id.copiedText);
            copiedText.setText(activity.getString(R.string.myvault_copy_to_clipbaord, field));
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.slide_up);
            // Both animations join one set and start together. The slide-down gets a start offset
            // of 1000 ms, so it begins one second after the set starts.
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(animation);

            animation = AnimationUtils.loadAnimation(activity, R.anim.slide_down);
            animation.setStartOffset(1000);
            animation.setAnimationListener(new AnimationListenerImpl(){
                @Override
                public void onAnimationEnd(Animation animation) {
                    super.onAnimationEnd(animation);
                    // GONE is set at the end because a view animation only changes drawing.
                    // Without it, the banner would stay visible once the slide-down finished.
                    copyToClipbaordView.setVisibility(View.GONE);
                }
            });

            animationSet.addAnimation(animation);
            copyToClipbaordView.startAnimation(animationSet);
        }


        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", text);
        clipboard.setPrimaryClip(clip);
    }

    /**
     * Shows a remote favicon for the login URL's host, with ic_password as the placeholder while
     * loading. An empty URL, or one that new URL rejects, falls back to ic_password directly.
     */
    public void loadFavicon(Context context, String loginUrl, ImageView serviceIcon){
        if(!TextUtils.isEmpty(loginUrl)){
            try{
                loginUrl = PasswordUtil.addingMissingProtocol(loginUrl);
                URL urlAddress = new URL(loginUrl);
                String host = urlAddress.getHost();
                // The resource string is a format template with one slot, which receives the bare
                // host.
                String favIconUrl = String.format(context.getString(R.string.myvault_passwords_favicon_url), host);
                Picasso.with(context).load(favIconUrl).placeholder(R.drawable.ic_password).into(serviceIcon);
            }
            catch(Exception e){
                e.printStackTrace();
                serviceIcon.setImageResource(R.drawable.ic_password);
            }
        } else{
            serviceIcon.setImageResource(R.drawable.ic_password);
        }
    }

    /**
     * An empty message makes displayLoader hide the msg text view.
     */
    public void displayLoader(FragmentActivity activity){
        displayLoader(activity, "");
    }

    /**
     * Switches the loader to indeterminate mode and hides the counter area that displayProgress
     * shows. It does nothing if the activity is null or has no loaderView. When loaderView exists,
     * the layout must also hold detailsContainer, msg and loader, or the calls on them throw.
     */
    public void displayLoader(FragmentActivity activity, String message){
        if(activity != null){
            View loaderView = activity.findViewById(R.id.loaderView);
            if(loaderView != null) {
                RenlaTecToolbar renlaTecToolbar = (RenlaTecToolbar)loaderView.findViewById(R.id.renlatec_toolbar);
                // The loader overlay has its own toolbar, which gets a transparent back icon here.
                renlaTecToolbar.setBackIcon(R.drawable.ic_back_toolbar_transparent);
                activity.findViewById(R.id.detailsContainer).setVisibility(View.GONE);
                TextView msg = (TextView)activity.findViewById(R.id.msg);
                if(!TextUtils.isEmpty(message)){
                    msg.setText(message);
                    msg.setVisibility(View.VISIBLE);
                } else{
                    msg.setVisibility(View.GONE);
                }

                ProgressBar proressBar = (ProgressBar)activity.findViewById(R.id.loader);
                proressBar.setIndeterminate(true);

                loaderView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * itemNum is zero-based and shown one-based. With itemNum 4 of 10, the counter reads 5 and the
     * bar gets (5/10)*100 = 50. The float division keeps the fraction, where integer division
     * would give 0 for any item before the last.
     */
    public void displayProgress(FragmentActivity activity, int itemNum, int totalItemsNum){
        if(activity != null){
            View loaderView = activity.findViewById(R.id.loaderView);
            if(loaderView != null) {
                // The increment comes first, so both the percentage and the counter use the
                // one-based value.
                itemNum = itemNum +1;
                activity.findViewById(R.id.detailsContainer).setVisibility(View.VISIBLE);
                ProgressBar progressBar = (ProgressBar)activity.findViewById(R.id.loader);
                progressBar.setIndeterminate(false);
                // With totalItemsNum 0 the quotient is infinite, and the int cast turns it into
                // Integer.MAX_VALUE.
                progressBar.setProgress((int)(((float)itemNum/(float)totalItemsNum)*100));
                TextView counter = (TextView)activity.findViewById(R.id.counter);
                counter.setText(String.format("%d", itemNum));
                TextView total = (TextView)activity.findViewById(R.id.total);
                total.setText(String.format("%d", totalItemsNum));
                loaderView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Looks up the string resource id for migrationFixCode in MigrationUtils.migrationFixMessage,
     * so every code passed in needs an entry there. The activity is dereferenced here before the
     * null check in the overload it calls.
     */
    public void displayLoader(FragmentActivity activity, MigrationUtils.MigrationFixCode migrationFixCode){
        displayLoader(activity, activity.getString(MigrationUtils.migrationFixMessage.get(migrationFixCode)));
    }

    /**
     * Only hides the overlay. The indeterminate flag, progress and counter keep their last values
     * until the next displayLoader or displayProgress call.
     */
    public void hideLoader(FragmentActivity activity){
        if(activity != null){
            View loaderView = activity.findViewById(R.id.loaderView);
            if(loaderView != null) {
                loaderView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Fades progressBarView from full to zero opacity over 500 ms, then marks it GONE. Does
     * nothing if the view is absent.
     */
    public void fadeOutProgressView(AppCompatActivity activity) {
        final View progressView = activity.findViewById(R.id.progressBarView);
        if(progressView != null) {
            AnimationSet animationSet = new AnimationSet(true);
            Animation fadeOut = new AlphaAnimation(1, 0);
            fadeOut.setDuration(500);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The alpha animation does not change the view's properties, so without GONE
                    // the view would be drawn opaque again after the fade.
                    progressView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            animationSet.addAnimation(fadeOut);
            progressView.startAnimation(animationSet);
        }
    }

    /**
     * Returns the thumbnail size for the chosen column count, or 0 when recyclerView is null. The
     * column count comes from PhotosManager, using the minimum thumbnail size and the spacing.
     * getDimension returns pixels as a float, and the cast truncates them.
     */
    public int buildGalleryGridLayout(AppCompatActivity activity, RecyclerView recyclerView){
        int galleryThumbnailSize = 0;
        if(recyclerView != null){
            int gridSpacing = (int)activity.getResources().getDimension(R.dimen.image_gallery_grid_spacing);
            int minThumbnailSize = (int)activity.getResources().getDimension(R.dimen.image_gallery_thumbnail_min_size);
            int numOfThumbnailsInARow = PhotosManager.getInstance().calculateNumbersOfThumbnailsInARow(activity, minThumbnailSize, gridSpacing);
            GridViewWithSpacing gridViewWithSpacing = new GridViewWithSpacing(numOfThumbnailsInARow, gridSpacing, false);
            // Removes the decoration at index 0 before adding a new one, so repeated calls replace
            // the spacing rather than stack it. This assumes the grid spacing is the first
            // decoration.
            if(recyclerView.getItemDecorationCount() >0){
                recyclerView.removeItemDecorationAt(0);
            }
            recyclerView.addItemDecoration(gridViewWithSpacing);
            // The same column count goes to both the spacing decoration and the layout manager, so
            // spacing and spans stay in step.
            GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, numOfThumbnailsInARow);
            recyclerView.setLayoutManager(gridLayoutManager);
            galleryThumbnailSize = PhotosManager.getInstance().calculateThumbnailSize(activity, numOfThumbnailsInARow, gridSpacing);
        }
        return galleryThumbnailSize;

    }

    /**
     * The validator is handed over through VaultFieldValidatorManager rather than the intent. It
     * must therefore be set before VaultNewFieldsActivity starts. Results come back under request
     * code REQUEST_CODE_ADD_NEW_FIELDS.
     */
    public void openCustomFieldScreen(AppCompatActivity activity, VaultFieldValidator vaultFieldValidator){
        VaultFieldValidatorManager.getInstance().setCurrentFieldValidator(vaultFieldValidator);
        activity.startActivityForResult(new Intent(activity, VaultNewFieldsActivity.class), VaultNewFieldsActivity.REQUEST_CODE_ADD_NEW_FIELDS);
    }

    /**
     * The URL gets the same protocol normalisation as loadFavicon before MyBrowserManager opens it
     * with the stored credentials.
     */
    public void openMyBrowser(AppCompatActivity activity, String url, String username, String password){
        url= PasswordUtil.addingMissingProtocol(url);
        MyBrowserManager.getInstance().launchBrowser(activity, url, username, password);
    }

    /**
     * Glide.with returns the request manager tied to this context, and the defaults applied here
     * affect later loads made through it. Every image is center-cropped to a thumbnailSize square,
     * the memory cache is used and nothing is written to the disk cache.
     */
    public RequestManager initGlide(Context context, int thumbnailSize){
        RequestManager glideRequestManager = Glide.with(context);
        RequestOptions options = new RequestOptions();
        // The chain's return value is not kept. This works because a newly constructed
        // RequestOptions is changed in place.
        options.centerCrop()
                .skipMemoryCache(false)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.myvault_grey_background)
                .override(thumbnailSize);
        glideRequestManager.applyDefaultRequestOptions(options);
        return glideRequestManager;
    }
}
