/*
 * Turns dashboard and menu taps into screen launches. Each public handler either builds an
 * explicit Intent for one activity and starts it through the Context given to the constructor, or
 * hands off to a helper: the support screen, the browser manager, the subscription paywall or the
 * bug-report email. That Context is the only state, and every handler uses it. Only the
 * export-data launch sets FLAG_ACTIVITY_NEW_TASK; the other direct launches set no flags, so on
 * Android they need a Context that can start activities without it, such as an Activity.
 */
package com.renlatec.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.garlavo.managers.MyBrowserManager;
import com.renlatec.R;
import com.renlatec.common.locale.view.RenlaTecChangeLanguageActivity;
import com.renlatec.common.subscription.model.RenlaTecSubscriptionManager;
import com.renlatec.common.subscription.ui.RenlaTecMyAccountActivity;
import com.renlatec.common.subscription.ui.RenlaTecSubscriptionUiHelper;
import com.renlatec.common.ui.RenlaTecCustomizeActivity;
import com.renlatec.common.ui.themes.ui.RenlaTecThemeSettingsActivity;
import com.renlatec.common.util.SupportEmail;
import com.renlatec.common.util.log.LogCatFileWriter;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myapplock.views.activities.ApplockProfilesActivity;
import com.renlatec.mypermissions.views.activities.MyPermissionsMainAppListActivity;
import com.renlatec.mypermissions.views.activities.MyPermissionsSettingsActivity;
import com.renlatec.myvault.views.activities.Contacts.ContactsMainActivity;
import com.renlatec.myvault.views.activities.ExportData.VaultExportDataActivity;
import com.renlatec.myvault.views.activities.Files.FilesMainActivity;
import com.renlatec.myvault.views.activities.Notes.NotesMainActivity;
import com.renlatec.myvault.views.activities.Passwords.PasswordsMainActivity;
import com.renlatec.myvault.views.activities.Photos.PhotosMainActivity;
import com.renlatec.old.utils.SecurityCenterUtils;
import com.renlatec.old.views.activities.SecurityCenterSettingsActivity;
import com.renlatec.ui.activity.RenlaTecAboutActivity;
import com.renlatec.ui.activity.debug.RenlaTecDebugOptionsParentActivity;
import com.renlatec.viewHelper.RenlaTecViewHelper;
import com.aldefen.core.views.activities.VpnWifiProtectionSettingsActivity;
import com.aldefen.core.views.activities.changeLocation.VpnChangeLocationActivity;
import com.aldefen.core.views.activities.hideLocation.VpnHideLocationActivity;
import com.aldefen.core.views.activities.secureLocation.VpnSecureLocationActivity;

import java.io.File;

/**
 * the role of this class is to launch the different screens our module
 */
public class DashboardLauncher {

    /**
     * Log tag; it prefixes the error line written when the bug report fails.
     */
    private static final String TAG = DashboardLauncher.class.getSimpleName();

    /**
     * Held for the launcher's whole lifetime, so the Context stays reachable as long as this
     * object is. Every launch and the bug-report toast go through it.
     */
    private Context mContext;

    public DashboardLauncher(Context context) {
        mContext = context;
    }

    public void onLanguageClicked() {
        Intent languageIntent = new Intent(mContext, RenlaTecChangeLanguageActivity.class);
        mContext.startActivity(languageIntent);
    }

    public void onCustomizeClicked() {
        Intent customizeIntent = new Intent(mContext, RenlaTecCustomizeActivity.class);
        mContext.startActivity(customizeIntent);
    }

    public void onThemeSettingsClicked() {
        Intent settingsIntent = new Intent(mContext, RenlaTecThemeSettingsActivity.class);
        mContext.startActivity(settingsIntent);
    }

    public void onExportDataClicked() {
        Intent intent = new Intent(mContext, VaultExportDataActivity.class);
        // NEW_TASK allows the start even from a non-activity Context. CLEAR_TOP makes an existing
        // instance of the export screen come forward, finishing the activities above it, instead
        // of stacking a second copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        mContext.startActivity(intent);
    }

    public void onHideLocationClicked() {
        Intent MyLocationHideIntent = new Intent(mContext, VpnHideLocationActivity.class);
        mContext.startActivity(MyLocationHideIntent);
    }

    public void onSecureLocationClicked() {
        Intent MyLocationSecureIntent = new Intent(mContext, VpnSecureLocationActivity.class);
        mContext.startActivity(MyLocationSecureIntent);
    }

    public void onChangeLocationClicked() {
        Intent MyLocationChangeIntent = new Intent(mContext, VpnChangeLocationActivity.class);
        mContext.startActivity(MyLocationChangeIntent);
    }

    public void onHideFiles() {
        Intent HideFilesIntent = new Intent(mContext, FilesMainActivity.class);
        mContext.startActivity(HideFilesIntent);
    }

    public void onHidePhotos() {
        Intent HidePhotosIntent = new Intent(mContext, PhotosMainActivity.class);
        mContext.startActivity(HidePhotosIntent);
    }

    public void onHideContactsClick() {
        Intent HideContacts = new Intent(mContext, ContactsMainActivity.class);
        mContext.startActivity(HideContacts);
    }

    public void onPrivateNotesClick() {
        Intent PrivteNotes = new Intent(mContext, NotesMainActivity.class);
        mContext.startActivity(PrivteNotes);
    }

    /**
     * The app-lock, password-manager and permissions handlers forward to the private launch
     * methods at the end of the class.
     */
    public void onAppLockClick() {
        launchAppLock();
    }

    public void onPasswordManagerClick() {
        launchPasswordManager();
    }

    public void onMyPermissionClick() {
        launchMyPermissions();
    }

    public void onSecurityCenterClick() {
        Intent intent = new Intent(mContext, SecurityCenterSettingsActivity.class);
        mContext.startActivity(intent);
    }

    public void onAboutClick() {
        Intent aboutIntent = new Intent(mContext, RenlaTecAboutActivity.class);
        mContext.startActivity(aboutIntent);
    }

    public void onHelpClick() {
        // Opening the support screen is left entirely to the view helper; this class adds nothing.
        RenlaTecViewHelper.openSupportScreen(mContext);
    }

    public void onMyBrowserClick() {
        // The browser manager singleton decides how the browser opens; only the Context is passed
        // in.
        MyBrowserManager.getInstance().launchBrowser(mContext);
    }

    public void onMyBrowserSettingsClick() {
        MyBrowserManager.getInstance().onMyBrowserSettingsClick(mContext);
    }

    public void onAldeFenSettingsClick() {
        Intent intent = new Intent(mContext, VpnWifiProtectionSettingsActivity.class);
        mContext.startActivity(intent);
    }

    public void onMyPermissionsSettingsClick() {
        Intent intent = new Intent(mContext, MyPermissionsSettingsActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * Subscription state is read at click time, so a purchase made earlier in the session takes
     * effect on the next tap. The helper is touched only on the free path.
     */
    public void onMyAccountClicked(RenlaTecSubscriptionUiHelper helper) {
        if (RenlaTecSubscriptionManager.instance().isSubscribed()) {
            // Paying user - launch my account screen
            Intent myAccountIntent = new Intent(mContext, RenlaTecMyAccountActivity.class);
            mContext.startActivity(myAccountIntent);
        } else {
            // Free user - launch main paywall
            helper.showPaywall();
        }
    }

    public void onSendBugReportClicked() {
        try {
            // All collected logs are zipped first and the resulting files become the email
            // attachments; a failure here skips the email entirely.
            File[] selectedFiles = LogCatFileWriter.instance().getFileWriter().zipAllLogs();
            // The subject comes from a localized string, and the body is the device info merged
            // with the security-center extra data.
            SupportEmail.sendBugReport(mContext,
                    "support@vendor-three.example",
                    mContext.getString(R.string.bug_report_subject),
                    SupportEmail.getEmailInfo(mContext, SecurityCenterUtils.getAdditionalEmailData(mContext)),
                    selectedFiles);

        } catch (Exception e) {
            // Any exception from zipping or composing ends here: the user gets a long toast and
            // the error is logged, with no retry.
            Toast.makeText(mContext, R.string.bug_report_error, Toast.LENGTH_LONG).show();
            MPRLog.e(TAG, "onSendBugReportClicked: " + e);
            e.printStackTrace();
        }
    }

    /**
     * Starts the debug options screen with no check of its own.
     */
    public void launchDebugOptions() {
        Intent intent = new Intent(mContext, RenlaTecDebugOptionsParentActivity.class);
        mContext.startActivity(intent);
    }

    private void launchMyPermissions() {
        Intent mainScreen = new Intent(mContext, MyPermissionsMainAppListActivity.class);
        mContext.startActivity(mainScreen);
    }

    private void launchAppLock() {
        Intent mainScreen = new Intent(mContext, ApplockProfilesActivity.class);
        mContext.startActivity(mainScreen);
    }

    private void launchPasswordManager() {
        Intent mainScreen = new Intent(mContext, PasswordsMainActivity.class);
        mContext.startActivity(mainScreen);
    }
}
