package com.renlatec.ui.popup.whatsnew.manager;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.f2prateek.rx.preferences2.Preference;
import com.renlatec.common.analytics.model.AnalyticsManager;
import com.renlatec.common.analytics.preferences.AnalyticsPrefs;
import com.renlatec.common.util.ConstantUtils;
import com.renlatec.data.RenlaTecConfig;
import com.renlatec.managers.RenlaTecVersionsManager;
import com.renlatec.preferences.RenlaTecPrefs;
import com.renlatec.ui.popup.whatsnew.view.RenlaTecWhatsNewActivity;

public class RenlaTecWhatsNewPopupManager {

    public static final int REQUEST_CODE_SHOW_WHATS_NEW_POPUP = 1000;

    private static final String TAG = "RenlaTecWhatsNewPopupManager";

    private static RenlaTecWhatsNewPopupManager sInstance = null;


    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized RenlaTecWhatsNewPopupManager getInstance() {
        if(sInstance == null ) {
            sInstance = new RenlaTecWhatsNewPopupManager();
        }
        return sInstance;
    }

    private RenlaTecWhatsNewPopupManager() {

    }

    /**
     * Shows the What's New screen only when the stored version differs from the running one. The
     * launch state must also match: clean install with the configured install version, or update
     * with the configured update version. Returns true only when the activity was started.
     */
    public boolean showPopup(AppCompatActivity activity) {
        String currentVersion = ConstantUtils.getApplicationVersion(activity);
        String showVersion = RenlaTecPrefs.getInstance().RENLATEC_SHOW_WHATS_NEW_POPUP_VERSION.get();

        if(!showVersion.equals(currentVersion)) {

            String cleanInstallVersion = RenlaTecConfig.WHATS_NEW_POPUP_CLEAN_INSTALL_VERSION.get();
            String cleanUpdateVersion = RenlaTecConfig.WHATS_NEW_POPUP_CLEAN_UPDATE_VERSION.get();
            RenlaTecVersionsManager.LaunchState state = RenlaTecVersionsManager.getInstance().getLaunchState();

            // For example, after an update to "3.2" the screen opens only if the configured update
            // version is also "3.2".
            if ((state == RenlaTecVersionsManager.LaunchState.CLEAN_INSTALL && currentVersion.equals(cleanInstallVersion))
                    || (state == RenlaTecVersionsManager.LaunchState.UPDATE && currentVersion.equals(cleanUpdateVersion))) {
                //Open Activity
                activity.startActivityForResult(new Intent(activity, RenlaTecWhatsNewActivity.class), REQUEST_CODE_SHOW_WHATS_NEW_POPUP);

                //Store the version the popup was shown for
                RenlaTecPrefs.getInstance().RENLATEC_SHOW_WHATS_NEW_POPUP_VERSION.set(currentVersion);

                return true;
            }
        }

        return false;
    }

    /**
     * Checks whether the analytics are allowed or not.
     * @return true if analytics switch needs to be displayed in the What's New Popup.
     */
    public boolean displayAnalyticsPermission() {
        Preference<Boolean> permissionGivenForRenlaTec = RenlaTecPrefs.getInstance().SEND_ANALYTICS;
        Preference<Boolean> permissionGivenForAnalytics = AnalyticsPrefs.getInstance().SEND_ANALYTICS;

        // True only when the RenlaTec analytics choice was never stored and analytics are
        // currently off.
        return !permissionGivenForRenlaTec.isSet() && !permissionGivenForAnalytics.get();
    }

    /**
     * Updates the Analytics according to the switch state selected by user.
     * @param isAnalyticsEnabled - True if switch is ON, false otherwise.
     */
    public void updateAnalytics(boolean isAnalyticsEnabled) {
        RenlaTecPrefs.getInstance().SEND_ANALYTICS.set(isAnalyticsEnabled);
        AnalyticsManager.getInstance().enableAnalytics(isAnalyticsEnabled);
    }

}
