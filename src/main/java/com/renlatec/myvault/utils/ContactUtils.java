/*
 * Turns stored ContactEntity records into vCard 2.1 files and builds the name shown for a contact.
 * getContactDisplayName picks the best text for the name from a fixed order of fields.
 * createVcfFile uses that same text both as the file name and as a fallback for missing first or
 * last names. It then writes one CRLF-ended line per property. Phone and email labels are mapped
 * from stored type codes through the phone or email table wrapper, and custom labels are added
 * only under the conditions in getPhoneEmailLabel.
 */
package com.renlatec.myvault.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.renlatec.common.resource.StringModel;
import com.renlatec.common.util.StringUtils;
import com.renlatec.myvault.R;
import com.renlatec.myvault.roomDB.ContactsContractTableWrapper;
import com.renlatec.myvault.roomDB.EmailTableWrapper;
import com.renlatec.myvault.roomDB.Entity.ContactEntity;
import com.renlatec.myvault.roomDB.PhoneTableWrapper;
import com.renlatec.myvault.roomDB.TypeConverters.PhoneEmailField;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class ContactUtils {

    /**
     * Writes the contact to a new vCard in decryptedPath and returns that file. The name is made
     * unique within the folder first, so an existing file is never overwritten. Lines end in CRLF,
     * as vCard requires, and the writer is closed in the finally block even when a write fails.
     */
    public static File createVcfFile(Context context, ContactEntity contact, String decryptedPath) throws IOException {
        File contactDecryptDir = new File(decryptedPath);
        String vcfFirstLine = "BEGIN:VCARD\r\n";
        String vcfVersion = "VERSION:2.1\r\n";

        // The display name can come from the address, the company, the first phone number or the
        // first email when the contact has no first or last name, so the file name may be any of
        // these.
        String fileName = getContactDisplayName(contact).getWrappedString();
        StringBuilder vcfFileName = new StringBuilder(fileName);
        // With no usable display name at all, the localized "no name" string becomes the base of
        // the file name.
        if (TextUtils.isEmpty(vcfFileName)) {
            vcfFileName.append(context.getString(R.string.myvault_contacts_no_name));
        }
        vcfFileName.append(".vcf");
        // When "Ana.vcf" already exists, this returns "Ana(1).vcf", then "Ana(2).vcf", and so on,
        // until a free name is found.
        String vcfDecryptFileName = FileUtils.getUnHideFileName(vcfFileName.toString(), decryptedPath);
        File f = new File(contactDecryptDir, vcfDecryptFileName);
        if (!f.exists()) {
            f.createNewFile();
        }
        FileWriter vcfFile = new FileWriter(f);
        try {

        vcfFile.write(vcfFirstLine);
        vcfFile.write(vcfVersion);

        String firstName = contact.getFirstName();
        String lastName = contact.getLastName();
        // Only a missing part is filled in. A name that is already stored is never replaced by a
        // value parsed from the display name.
        if (TextUtils.isEmpty(lastName) || TextUtils.isEmpty(firstName)) {
            // split the display name into first and last name
            String[] parsedName = fileName.split(" ");
            // A split is trusted only when it gives exactly two words, so "Ana Ruiz" fills both
            // parts, while "Ana Maria Ruiz" fills neither.
            if (parsedName.length == 2) { // get the first and last name if the parsing is valid
                if (TextUtils.isEmpty(firstName)) {
                    firstName = parsedName[0];
                }
                if (TextUtils.isEmpty(lastName)) {
                    lastName = parsedName[1];
                }
            }

            // Full Name should be added to the first name in case we have single name
            if (TextUtils.isEmpty(firstName)) {
                firstName = fileName;
            }
            if (TextUtils.isEmpty(lastName)) {
                lastName = "";
            }
        }

        // The vCard N property puts the last name first, then the first name, separated by a
        // semicolon.
        vcfFile.write("N:" + lastName + ";" + firstName + "\r\n");
        // trim removes the trailing space when the last name is empty, so first "Ana" and last ""
        // give "FN:Ana".
        vcfFile.write("FN:" + (firstName + " " + lastName).trim() + "\r\n");
        vcfFile.write("LN:" + lastName + "\r\n");

        if (!TextUtils.isEmpty(contact.getCompany())) {
            vcfFile.write("ORG" + ":" + contact.getCompany() + "\r\n");
        }

        if (contact.getPhoneList() != null) {
            for (int i = 0; i < contact.getPhoneList().size(); i++) {
                PhoneEmailField phoneField = contact.getPhoneList().get(i);
                String phoneNumber = phoneField.getFieldValue();
                // Each phone becomes a line such as "TEL;CELL:5551234". The middle part comes from
                // getPhoneEmailLabel and may be empty, which gives "TEL;:5551234".
                vcfFile.write("TEL" + ";" + getPhoneEmailLabel(true, phoneField) + ":" + phoneNumber + "\r\n");
            }
        }
        if (contact.getEmailList() != null) {
            for (int i = 0; i < contact.getEmailList().size(); i++) {
                PhoneEmailField emailField = contact.getEmailList().get(i);
                String emailAddress = emailField.getFieldValue();
                vcfFile.write("EMAIL" + ";" + getPhoneEmailLabel(false, emailField) + ":" + emailAddress + "\r\n");
            }
        }
        if (!TextUtils.isEmpty(contact.getAddress())) {
            vcfFile.write("ADR" + ":" + contact.getAddress() + "\r\n");
        }

        if (!TextUtils.isEmpty(contact.getWebsite())) {
            vcfFile.write("URL" + ":" + contact.getWebsite() + "\r\n");
        }

        vcfFile.write("END:VCARD\r\n");
        } finally {
            vcfFile.close();
        }

        return f;
    }

    /**
     * Same as the three-argument form, but writes into the app's internal decrypted folder,
     * creating that folder if needed.
     */
    public static File createVcfFile(Context context, ContactEntity contact) throws IOException {
        return createVcfFile(context, contact, FileUtils.getInternalDecryptedFolder(context).getAbsolutePath());
    }

    /**
     * Picks the first non-empty value from this order: first name plus last name, last name,
     * address, company, first phone, first email. A null contact, or a contact with none of these,
     * gives an empty name. The text direction defaults to any-RTL so that right-to-left names
     * display properly.
     */
    public static StringModel getContactDisplayName(ContactEntity contact) {
        String name = "";
        int textDirection = View.TEXT_DIRECTION_ANY_RTL;
        if (contact != null) {
            if (!TextUtils.isEmpty(contact.getFirstName())) {
                name = contact.getFirstName();
                if (!TextUtils.isEmpty(contact.getLastName())) {
                    name = name.concat(" " + contact.getLastName());
                }
            } else if (!TextUtils.isEmpty(contact.getLastName())) {
                name = contact.getLastName();
            } else if (!TextUtils.isEmpty(contact.getAddress())) {
                name = contact.getAddress();
            } else if (!TextUtils.isEmpty(contact.getCompany())) {
                name = contact.getCompany();
            } else if (contact.getPhoneList() != null && !contact.getPhoneList().isEmpty()) {
                name = contact.getPhoneList().get(0).getFieldValue();
                // Phone numbers and email addresses are forced to left-to-right so that digits and
                // symbols keep their order inside right-to-left layouts.
                textDirection = View.TEXT_DIRECTION_LTR;
            } else if (contact.getEmailList() != null && !contact.getEmailList().isEmpty()) {
                name = contact.getEmailList().get(0).getFieldValue();
                textDirection = View.TEXT_DIRECTION_LTR;
            }
        }

        StringModel stringModel = new StringModel(name);
        stringModel.setTextDirection(textDirection);
        return stringModel;
    }

    public static String removeSeparatorAndSpacingFromPhoneNumber(String phoneNumber) {
        // Only spaces and hyphens are removed: "555-12 34" becomes "5551234". Other characters,
        // such as parentheses or "+", are kept. Null or empty input is returned unchanged.
        return !TextUtils.isEmpty(phoneNumber) ? phoneNumber.replace(" ", "").replace("-", "") : phoneNumber;
    }

    /**
     * Maps the field's stored type code to a vCard label through the phone table wrapper when
     * isPhone is true, and through the email table wrapper otherwise.
     */
    private static String getPhoneEmailLabel(boolean isPhone, PhoneEmailField phoneEmailField) {
        int type = phoneEmailField.getDbType();
        ContactsContractTableWrapper phoneEmailWrapper = (isPhone) ? PhoneTableWrapper.getInstance() : EmailTableWrapper.getInstance();
        String label = phoneEmailWrapper.getVCARDLabel(type);

        // For a custom type, the user's own label is appended to the base label only when it is
        // non-empty and passes the English check. A non-empty label that fails the check leaves
        // the base label as it is.
        if (phoneEmailWrapper.isCustomField(type)) {
            String customLabel = phoneEmailField.getCustomLabel();
            if (!TextUtils.isEmpty(customLabel) && StringUtils.isTheStringInEnglish(customLabel)) {
                label = label.concat(customLabel);
            }
            // A custom type with no custom label clears the label entirely, so the written
            // property has nothing between ";" and ":".
            if (TextUtils.isEmpty(customLabel)) {
                label = "";
            }
        }

        return label;
    }
}
