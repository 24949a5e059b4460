/*
 * Turns stored password entries into text exports and names. createTextFile writes the non-empty
 * fields as label-value lines into a file named from getPasswordDisplayName, and its two-argument
 * overload targets the internal decrypted folder. addingMissingProtocol and isValidUrl handle
 * entered URLs. getUniquePasswordName strips any "(n)" suffix from existing display names with
 * getPasswordNameWithoutUniqueExtension, reads the number from the title with
 * getPasswordExtensionNumber and appends the next number.
 */
package com.renlatec.myvault.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

import com.renlatec.common.util.StringUtils;
import com.renlatec.myvault.roomDB.Entity.PasswordEntity;
import com.renlatec.myvault.roomDB.TypeConverters.CustomField;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class PasswordUtil {


    /**
     * Writes lines such as "Website: example.com" for name, website, password and username in that
     * order, each only when non-empty, then each custom field whose name and value are both
     * non-empty; an entry with no title or URL passes just ".txt" to FileUtils.getUnHideFileName.
     */
    public static File createTextFile(Context context,
            PasswordEntity passwordEntity,
            String destinationPath) throws IOException {

        File storageDir = new File(destinationPath);
        File txtFile;
        String passwordName = getPasswordDisplayName(passwordEntity);
        String fileName = FileUtils
                .getUnHideFileName(passwordName + "" + ".txt", destinationPath);

        txtFile = new File(storageDir, fileName);
        if (!txtFile.exists()) {
            txtFile.createNewFile();
        }

        FileWriter writer = new FileWriter(txtFile);
        try {

        if (!TextUtils.isEmpty(passwordEntity.getTitle())) {
            writer.write("Name" + ": " + passwordEntity.getTitle() + "\n");
        }

        if (!TextUtils.isEmpty(passwordEntity.getWebUrl())) {
            writer.write("Website" + ": " + passwordEntity.getWebUrl() + "\n");
        }

        if (!TextUtils.isEmpty(passwordEntity.getPassword())) {
            writer.write("Password" + ": " + passwordEntity.getPassword() + "\n");
        }

        if (!TextUtils.isEmpty(passwordEntity.getUserName())) {
            writer.write("Username" + ": " + passwordEntity.getUserName() + "\n");
        }

        if (passwordEntity.getCustomFields() != null) {
            for (CustomField customField : passwordEntity.getCustomFields()) {

                if (!TextUtils.isEmpty(customField.getFieldName()) && !TextUtils
                        .isEmpty(customField.getFieldValue())) {
                    writer.write(customField.getFieldName() + ": " + customField.getFieldValue()
                            + "\n");
                }
            }
        }
        } finally {
            writer.close();
        }

        return txtFile;
    }

    /**
     * Create TXT file include the password to export.
     */
    public static File createTextFile(Context context, PasswordEntity passwordEntity)
            throws IOException {
        File storageDir = FileUtils.getInternalDecryptedFolder(context);

        return createTextFile(context, passwordEntity, storageDir.getAbsolutePath());
    }

    /**
     * If the url that the user entered doesn't contain a protocol we add https
     */

    public static String addingMissingProtocol(String url) {
        if (!URLUtil.isNetworkUrl(url)) {
            return "https://" + url;
        }
        return url;
    }

    public static boolean isValidUrl(final String url) {
        // The whole string must match Patterns.WEB_URL, not just part of it.
        return Patterns.WEB_URL.matcher(url).matches();
    }


    /**
     * If there is a title for the password we will use that, else if there is an url
     * we will use the domain as the password name,
     * else the password name will be empty
     */

    public static String getPasswordDisplayName(PasswordEntity passwordEntity) {
        if (passwordEntity != null) {
            if (!TextUtils.isEmpty(passwordEntity.getTitle())) {
                return passwordEntity.getTitle();
            } else if (!TextUtils.isEmpty(passwordEntity.getWebUrl())) {
                Uri uri = Uri.parse(passwordEntity.getWebUrl());
                String host = uri.getHost();
                if (host == null) {
                    return passwordEntity.getWebUrl();
                }
                return host;
            }
        }
        return "";
    }

    /**
     * Generates a unique password name based on the domain name, adding a "(n)"
     * extension when a password with that name already exists
     */

    public static String getUniquePasswordName(String domainName, ArrayList<PasswordEntity> allPasswords) {
        StringBuilder uniquePasswordName = new StringBuilder(domainName);

        // Scans from the end and stops at the first entry whose stripped display name equals
        // domainName and whose title carries a number, so the number comes from that entry, not
        // the largest one. With titles "site" and "site(2)", the scan meets "site(2)" first and
        // yields "site(3)"; with only "site" the count stays -1 and yields "site(1)".
        int i = allPasswords.size() - 1;
        boolean found = false;
        int maxPasswordCopyNumber = 0;

        while (i >= 0 && !found) {
            PasswordEntity currentPassword = allPasswords.get(i);
            String passwordName = getPasswordDisplayName(currentPassword);
            passwordName = getPasswordNameWithoutUniqueExtension(passwordName);
            if (passwordName.equals(domainName)) {
                maxPasswordCopyNumber = getPasswordExtensionNumber(currentPassword.getTitle());
                if (maxPasswordCopyNumber != -1)
                    found = true;
            }

            i--;
        }

        // A count of 0 means no entry matched, or a match held "(0)", and the name gets no suffix;
        // -1 means matches had no number, so numbering starts at 1.
        if (maxPasswordCopyNumber == -1 || maxPasswordCopyNumber > 0) {
            maxPasswordCopyNumber = (maxPasswordCopyNumber == -1 ? 0 : maxPasswordCopyNumber) + 1;
            uniquePasswordName.append(String.format("(%d)", maxPasswordCopyNumber));
        }
        return uniquePasswordName.toString();
    }

    private static String getPasswordNameWithoutUniqueExtension(String passwordName) {
        int indexOfStartNumber = passwordName.indexOf("(");

        // Cuts at the first "(" only when it is not the first character, so "site(2)" gives "site"
        // while "(2)site" stays whole.
        if (indexOfStartNumber > 0) {
            return passwordName.substring(0, indexOfStartNumber);
        } else {
            return passwordName;
        }
    }

    /**
     * Returns the number inside the "(n)" unique extension of the title,
     * if there is none return -1
     */
    private static int getPasswordExtensionNumber(String passwordTitle) {
        String passwordExtensionNumber;
        int indexOfStartNumber = passwordTitle.indexOf("(");
        int indexOfEndNumber = passwordTitle.indexOf(")");

        // Uses the first "(" and first ")" in the title; "site(12)" yields 12, while "site()",
        // "site(a)" or "site)(" yield -1.
        if (indexOfStartNumber > 0 && indexOfEndNumber > 0 && indexOfStartNumber < indexOfEndNumber &&
            indexOfEndNumber < passwordTitle.length()) {
            passwordExtensionNumber = passwordTitle.substring(indexOfStartNumber + 1, indexOfEndNumber);
        } else {
            return -1;
        }

        if (TextUtils.isEmpty(passwordExtensionNumber) ||
            !StringUtils.isTextContainOnlyNumbers(passwordExtensionNumber)) {
            return -1;
        }

        return Integer.parseInt(passwordExtensionNumber);
    }

}
