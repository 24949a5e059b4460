/*
 * Encrypts and decrypts stored passwords, picks a brand icon for a site URL and checks
 * custom-field names against the built-in field labels. Encryption returns a new entity whose text
 * fields and custom fields use a transformation derived from the entity's own, and decryption
 * rewrites the given entity in place with the transformation for decrypting. getServiceIcon
 * normalises the URL with PasswordUtil and then tests it against preset service URLs from string
 * resources through isPopularService, stopping at the first match.
 */
package com.renlatec.myvault.managers;

import android.content.Context;
import android.text.TextUtils;

import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.R;
import com.renlatec.myvault.cipher.managers.VaultCipherManager;
import com.renlatec.myvault.models.VaultFieldValidator;
import com.renlatec.myvault.roomDB.Entity.PasswordEntity;
import com.renlatec.myvault.utils.PasswordUtil;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Lazily created singleton that also acts as the validator for password custom-field names.
 */
public class PasswordsManager implements VaultFieldValidator {

    private static PasswordsManager instance = null;

    private PasswordsManager() {
    }

    /**
     * The null check is repeated inside the lock so racing threads cannot each create an instance.
     */
    public static PasswordsManager getInstance() {
        if (instance == null) {
            synchronized (PasswordsManager.class) {
                if (instance == null) {
                    instance = new PasswordsManager();
                }
            }
        }
        return instance;
    }

    /**
     * Builds a new entity and leaves the input untouched. Only id and recently-used timestamp are
     * copied in plain form; custom fields are encrypted only when present and non-empty.
     */
    public PasswordEntity encryptPassword(PasswordEntity password) {

        PasswordEntity encryptedPasswordEntity = new PasswordEntity();
        VaultCipherManager vaultCipherManager = VaultCipherManager.getInstance();
        String migrationTransformation = vaultCipherManager.getMigrationTransformation(
                password.getCipherTransformation(), 1);

        encryptedPasswordEntity.setCipherTransformation(migrationTransformation);
        encryptedPasswordEntity.setTitle(
                vaultCipherManager.encryptField(password.getTitle(), migrationTransformation));
        encryptedPasswordEntity.setUserName(
                vaultCipherManager.encryptField(password.getUserName(), migrationTransformation));
        encryptedPasswordEntity.setPassword(
                vaultCipherManager.encryptField(password.getPassword(), migrationTransformation));
        encryptedPasswordEntity.setWebUrl(
                vaultCipherManager.encryptField(password.getWebUrl(), migrationTransformation));

        if (password.getCustomFields() != null && !password.getCustomFields().isEmpty()) {
            encryptedPasswordEntity.setCustomFields(
                    vaultCipherManager.encryptCustomFields(password.getCustomFields(),
                            migrationTransformation));
        }

        encryptedPasswordEntity.setId(password.getId());
        encryptedPasswordEntity.setRecentlyUsedTimestamp(password.getRecentlyUsedTimestamp());

        return encryptedPasswordEntity;
    }

    /**
     * Decrypts in place and stores the decryption transformation on the entity, so calling it a
     * second time would try to decrypt plain text.
     */
    public void decryptPassword(PasswordEntity encryptedPasswordEntity) {
        VaultCipherManager vaultCipherManager = VaultCipherManager.getInstance();

        String migrationTransformation = vaultCipherManager.getMigrationTransformation(
                encryptedPasswordEntity.getCipherTransformation(),
                2);
        encryptedPasswordEntity.setCipherTransformation(migrationTransformation);

        encryptedPasswordEntity.setTitle(
                vaultCipherManager.decryptField(encryptedPasswordEntity.getTitle(),
                        migrationTransformation));
        encryptedPasswordEntity.setUserName(
                vaultCipherManager.decryptField(encryptedPasswordEntity.getUserName(),
                        migrationTransformation));
        encryptedPasswordEntity.setPassword(
                vaultCipherManager.decryptField(encryptedPasswordEntity.getPassword(),
                        migrationTransformation));
        encryptedPasswordEntity.setWebUrl(
                vaultCipherManager.decryptField(encryptedPasswordEntity.getWebUrl(),
                        migrationTransformation));

        if (encryptedPasswordEntity.getCustomFields() != null
                && !encryptedPasswordEntity.getCustomFields().isEmpty()) {
            encryptedPasswordEntity.setCustomFields(
                    vaultCipherManager.decryptCustomFields(
                            encryptedPasswordEntity.getCustomFields(),
                            migrationTransformation
                    ));
        }
    }

    public boolean isPopularService(String userInputWebUrl, String predefinedPopularServiceUrl) {
        try {
            String userInputHost = new URL(userInputWebUrl).getHost().replaceFirst("^www\\.", "");
            URL predefinedUrl = new URL(predefinedPopularServiceUrl);
            String predefinedHost = predefinedUrl.getHost();
            if (predefinedHost.equals(userInputHost)
                    || predefinedHost.endsWith("." + userInputHost))
                return true;
            else
                return false;
        } catch (MalformedURLException e) {
            MPRLog.e("MyVault", "PasswordsManager: getServiceIcon():", e);
        }
        return false;
    }

    /**
     * Returns 0 for an empty or invalid URL or when no service matches. Otherwise it returns the
     * drawable of the first match in the order Google, Facebook, Twitter, Snapchat, Instagram,
     * Dropbox. The protocol is added first so that input like "gmail.com" can be parsed by URL.
     */
    public int getServiceIcon(Context context, String webUrl) {
        int popularServiceIcon = 0;
        if (!TextUtils.isEmpty(webUrl)) {
            String correctWebUrl = PasswordUtil.addingMissingProtocol(webUrl);
            if (PasswordUtil.isValidUrl(correctWebUrl)) {
                //Google
                String googleAccountUrl = context.getString(R.string.myvault_passwords_google_accounts_url);
                String gmailUrl = context.getString(R.string.myvault_passwords_gmail_url);
                // Either the accounts URL or the mail URL counts as Google.
                if (this.isPopularService(correctWebUrl, googleAccountUrl)
                        || this.isPopularService(correctWebUrl, gmailUrl)) {
                    popularServiceIcon = R.drawable.ic_renlatec_google;
                } else
                    //Facebook
                    if (this.isPopularService(correctWebUrl,
                            context.getString(R.string.myvault_passwords_facebook_url))) {
                        popularServiceIcon = R.drawable.ic_renlatec_facebook;
                    } else
                        //Twitter
                        if (this.isPopularService(correctWebUrl,
                                context.getString(R.string.myvault_passwords_twitter_url))) {
                            popularServiceIcon = R.drawable.ic_renlatec_twitter;
                        } else
                            //Snapchat
                            if (this.isPopularService(correctWebUrl,
                                    context.getString(R.string.myvault_passwords_snapchat_url))) {
                                popularServiceIcon = R.drawable.ic_renlatec_snapchat;
                            } else
                                //Instagram
                                if (this.isPopularService(correctWebUrl, context.getString(
                                        R.string.myvault_passwords_instagram_url))) {
                                    popularServiceIcon = R.drawable.ic_renlatec_instagram;
                                } else
                                    //Dropbox
                                    if (this.isPopularService(correctWebUrl,
                                            context.getString(R.string.myvault_passwords_dropbox_url))) {
                                        popularServiceIcon = R.drawable.ic_renlatec_dropbox;
                                    }
            }
        }
        return popularServiceIcon;
    }

    /**
     * Rejects a custom name equal, ignoring case, to any of the four built-in field labels so a
     * custom field cannot duplicate them; null or "" gives the empty-name error.
     */
    @Override
    public int isValid(String fieldName) {
        if (!TextUtils.isEmpty(fieldName)) {
            if (fieldName.equalsIgnoreCase(AppContext.get().getString(
                    R.string.myvault_password_name))
                    || fieldName.equalsIgnoreCase(AppContext.get().getString(
                    R.string.myvault_password_website))
                    || fieldName.equalsIgnoreCase(AppContext.get().getString(
                    R.string.myvault_password_username))
                    || fieldName.equalsIgnoreCase(AppContext.get().getString(
                    R.string.myvault_password_password))) {
                return R.string.myvault_passwords_field_already_exists;
            } else {
                return R.string.myvault_custom_fields_no_error;
            }
        } else
            return R.string.myvault_custom_fields_empty_name_field;
    }
}
