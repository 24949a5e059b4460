/*
 * Application-level entry point that brings up VpnBaseManager, stores the support address and
 * extra report data, and sets up the VPN toolbar. It also sends support emails with zipped logs
 * attached. sendContactSupportEmail does nothing until init has run, and locale changes go
 * straight to VpnBaseManager.
 */
package com.aldefen.core.manageres;

import android.content.Context;

import com.renlatec.common.util.SupportEmail;
import com.renlatec.common.util.log.LogCatFileWriter;
import com.renlatec.common.util.log.MPRLog;
import com.aldefen.core.R;
import com.aldefen.core.models.VpnToolbar;
import com.aldefen.core.viewhelper.VpnUiHelper;

import java.io.File;
import java.util.Map;

/**
 * VpnMypManager is a wrapper of VpnBaseManager by adding the dependency
 * business layer to the VpnBaseManager.
 */
public class VpnMypManager {
    private static VpnMypManager sInstance = null;
    private String mContactSupportEmail;
    private Map<String, String> mContactSupportEmailData;

    private VpnMypManager() {

    }

    /**
     * Get Instance Of VpnMypManager
     *
     * @return instance
     */
    public static VpnMypManager getInstance() {
        if (sInstance == null) {
            synchronized (VpnMypManager.class) {
                if (sInstance == null) {
                    sInstance = new VpnMypManager();
                }
            }
        }

        return sInstance;
    }

    /**
     * If VpnBaseManager does not exist yet, its constructor and its setValue calls run on the
     * thread that calls init, so init belongs on the main thread.
     */
    public void init(VpnToolbar vpnToolbar, String supportEmail, Map<String, String> supportEmailData) {
        MPRLog.i("RenlaTecVpn", "VpnManager: init(): ");

        //this will cause the init code of VpnManager to be executed, which will bind the VPN service
        VpnBaseManager.getInstance();
        mContactSupportEmail = supportEmail;
        mContactSupportEmailData = supportEmailData;
        VpnUiHelper.getInstance().initToolbar(vpnToolbar);
    }
    /**
     * Does nothing until init has supplied an address. Any exception while zipping logs or
     * building the mail is logged and swallowed, so no email is sent and the caller is not told.
     */
    public void sendContactSupportEmail(Context context) {
        if (mContactSupportEmail != null) {
            try {
                File[] zipFile = LogCatFileWriter.instance().getFileWriter().zipAllLogs();
                String subject = context.getString(R.string.aldefen_myp_vpn_quota_report);
                String emailText = SupportEmail.getEmailInfo(context, mContactSupportEmailData);
                SupportEmail.sendBugReport(context,
                        mContactSupportEmail,
                        subject,
                        emailText,
                        zipFile);
            } catch (Exception e) {
                MPRLog.e("RenlaTecVpn", "sendBugReport: " + e);
                e.printStackTrace();
            }
        }
    }

    public void updateVpnLocale() {
        VpnBaseManager.getInstance().updateVpnLocale();
    }
}
