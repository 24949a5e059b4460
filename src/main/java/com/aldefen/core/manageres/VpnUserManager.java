package com.aldefen.core.manageres;

import android.text.TextUtils;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.renlatec.common.preferences.RxPreferencesHelper;
import com.aldefen.core.utils.VpnMypConstants;

import java.security.SecureRandom;
import java.util.UUID;

/**
 * The user's account with the VPN backend. RegisterVpnUserRepository creates it once; the server
 * list and credential requests name it.
 */
public class VpnUserManager {

    private static final String PASSWORD_CHARACTERS = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";

    private static VpnUserManager sInstance;

    private final Preference<String> mUserId;
    private final Preference<String> mUserName;
    private final Preference<String> mPassword;

    private VpnUserManager() {
        RxSharedPreferences rxPrefs = RxPreferencesHelper.create("vpn_user");
        mUserId = rxPrefs.getString("vpn_user_id", "");
        mUserName = rxPrefs.getString("vpn_user_name", "");
        mPassword = rxPrefs.getString("vpn_user_password", "");
    }

    public static synchronized VpnUserManager getInstance() {
        if (sInstance == null) {
            sInstance = new VpnUserManager();
        }
        return sInstance;
    }

    public boolean isVpnUserRegistered() {
        return !TextUtils.isEmpty(mUserId.get());
    }

    /**
     * The user name to register with: made once and kept, so a failed registration is retried under
     * the same name.
     */
    public synchronized String getUserName() {
        if (TextUtils.isEmpty(mUserName.get())) {
            String id = UUID.randomUUID().toString().replace("-", "");
            mUserName.set(VpnMypConstants.USERNAME_PREFIX + "_" + id);
        }
        return mUserName.get();
    }

    /**
     * The password to register with: made once, at most USER_PASSWORD_MAX_LEN characters.
     */
    public synchronized String getPassword() {
        if (TextUtils.isEmpty(mPassword.get())) {
            SecureRandom random = new SecureRandom();
            StringBuilder password = new StringBuilder();
            for (int i = 0; i < VpnMypConstants.USER_PASSWORD_MAX_LEN; i++) {
                password.append(PASSWORD_CHARACTERS.charAt(random.nextInt(PASSWORD_CHARACTERS.length())));
            }
            mPassword.set(password.toString());
        }
        return mPassword.get();
    }

    public String getUserId() {
        return mUserId.get();
    }

    /**
     * Called once the backend has created the user.
     */
    public void onUserRegistered(String userId) {
        mUserId.set(userId);
    }
}
