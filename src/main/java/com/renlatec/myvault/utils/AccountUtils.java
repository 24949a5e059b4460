/*
 * Builds the list of device accounts that can receive uploaded contacts, for the user to pick
 * from. It walks every sync adapter registered with the content system and keeps only those bound
 * to the contacts authority that support uploading. For each such adapter it loads the accounts of
 * that adapter's account type from the AccountManager. It then finds the authenticator that owns
 * the account type, and uses that authenticator's package to get a readable app name and an icon.
 * Each account becomes one VaultAccount.
 */
package com.renlatec.myvault.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.ContentResolver;
import android.content.SyncAdapterType;
import android.graphics.drawable.Drawable;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.PackageUtils;
import com.renlatec.myvault.models.VaultAccount;

import java.util.ArrayList;

public class AccountUtils {

    public static ArrayList<VaultAccount> getAllSupportedUploadAccounts() {
        ArrayList<VaultAccount> vaultAccounts = new ArrayList<>();

        SyncAdapterType[] syncAdapterTypes = ContentResolver.getSyncAdapterTypes();
        for (SyncAdapterType type : syncAdapterTypes) {
            // Adapters for any other authority, such as calendar or email sync, are skipped, so
            // only contact sync adapters decide which account types qualify.
            if (!ContactsContract.AUTHORITY.equals(type.authority)) {
                continue;
            }
            // Read-only adapters are left out because contacts cannot be uploaded through them;
            // their accounts never reach the result.
            if (type.supportsUploading()) {
                Account[] accounts = AccountManager.get(AppContext.get()).getAccountsByType(
                        type.accountType);
                for (Account account : accounts) {
                    String accountName = account.name;
                    String accountTypeName = account.type;
                    // The authenticator is looked up by account type, and its package name is what
                    // links the account to an installed app for the label and icon.
                    AuthenticatorDescription authenticator_description = getAuthenticatorDescription(account.type);
                    String packageName = authenticator_description.packageName;
                    String appName = PackageUtils.getAppName(packageName);
                    // When no app name can be resolved, the raw account type string is used as the
                    // label. The one app name that is matched without regard to case is shown
                    // under a shorter label instead.
                    if (TextUtils.isEmpty(appName)) {
                        appName = account.type;
                    } else {
                        if (appName.equalsIgnoreCase("Google Play services")) {
                            appName = "Google";
                        }
                    }
                    // A smallIconId of 0 means the authenticator declared no small icon, so its
                    // regular icon is used instead.
                    int iconId = (authenticator_description.smallIconId != 0) ? authenticator_description.smallIconId : authenticator_description.iconId;
                    Drawable icon = PackageUtils.getPackageIcon(packageName, iconId);

                    vaultAccounts.add(new VaultAccount(accountName, accountTypeName, appName, icon));
                }
            }
        }
        return vaultAccounts;
    }

    /**
     * Scans every registered authenticator in turn and returns the first one whose type equals the
     * given account type. It returns null when none matches or when the platform returns no list.
     */
    private static AuthenticatorDescription getAuthenticatorDescription(String accountType) {
        AuthenticatorDescription[] authenticatorTypes = AccountManager.get(AppContext.get()).getAuthenticatorTypes();
        if (authenticatorTypes != null) {
            for (AuthenticatorDescription description : authenticatorTypes) {
                if (description.type != null && description.type.equals(accountType)) {
                    return description;
                }
            }
        }
        return null;
    }
}
