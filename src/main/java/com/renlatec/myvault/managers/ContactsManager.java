/*
 * Turns vault contacts into encrypted copies and back, and also writes contacts out as vCard
 * files, deletes them from the phone's contact store and checks custom-field names. Each cipher
 * call first asks VaultCipherManager for a migration transformation derived from the entity's
 * stored transformation (argument 1 when encrypting, 2 when decrypting). That one transformation
 * is then used for every field of the contact, including each phone and email entry, and it is
 * written back onto the entity so the record shows how its fields were processed. Encryption
 * returns a new entity, while decryption overwrites the given one in place.
 */
package com.renlatec.myvault.managers;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.renlatec.myvault.R;
import com.renlatec.myvault.cipher.managers.VaultCipherManager;
import com.renlatec.myvault.models.VaultFieldValidator;
import com.renlatec.myvault.roomDB.Entity.ContactEntity;
import com.renlatec.myvault.roomDB.TypeConverters.PhoneEmailField;
import com.renlatec.myvault.utils.ContactUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Lazily created singleton that also acts as the field-name validator for contact custom fields.
 */
public class ContactsManager implements VaultFieldValidator {

    private static ContactsManager instance = null;
    // contacts that failed to insert to DB
    private ArrayList<ContactEntity> dbFailure = new ArrayList<>();

    private ContactsManager() {
    }

    /**
     * Creates the instance on first call; the second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static ContactsManager getInstance() {
        if (instance == null) {
            synchronized (ContactsManager.class) {
                if (instance == null) {
                    instance = new ContactsManager();
                }
            }
        }
        return instance;
    }

	/**
	 * Builds a new encrypted entity and leaves the input untouched, so the caller keeps the plain
	 * contact. Only the fields set below reach the result: id and favourite flag are copied as
	 * they are, and other contact properties are not carried over.
	 */
	public ContactEntity encryptContact(ContactEntity contact) {

        ContactEntity encryptedContactEntity = new ContactEntity();
        VaultCipherManager vaultCipherManager = VaultCipherManager.getInstance();
        // The transformation is derived once and reused for every field, so all fields of one
        // contact share it and can be decrypted together later.
        String migrationTransformation = vaultCipherManager.getMigrationTransformation(
                contact.getCipherTransformation(), 1);

        encryptedContactEntity.setCipherTransformation(migrationTransformation);
        encryptedContactEntity.setFirstName(
                vaultCipherManager.encryptField(contact.getFirstName(), migrationTransformation));
        encryptedContactEntity.setLastName(
                vaultCipherManager.encryptField(contact.getLastName(), migrationTransformation));
        encryptedContactEntity.setCompany(
                vaultCipherManager.encryptField(contact.getCompany(), migrationTransformation));

        // Null or empty phone and email lists are skipped and stay unset on the new entity rather
        // than becoming an encrypted empty list.
        if (contact.getPhoneList() != null && !contact.getPhoneList().isEmpty()) {
            encryptedContactEntity.setPhoneList(
                    encryptPhoneEmailFields(contact.getPhoneList(), migrationTransformation));
        }

        if (contact.getEmailList() != null && !contact.getEmailList().isEmpty()) {
            encryptedContactEntity.setEmailList(
                    encryptPhoneEmailFields(contact.getEmailList(), migrationTransformation));
        }

        encryptedContactEntity.setAddress(
                vaultCipherManager.encryptField(contact.getAddress(), migrationTransformation));
        encryptedContactEntity.setWebsite(
                vaultCipherManager.encryptField(contact.getWebsite(), migrationTransformation));

        if (contact.getCustomFields() != null && !contact.getCustomFields().isEmpty()) {
            encryptedContactEntity.setCustomFields(
                    vaultCipherManager.encryptCustomFields(contact.getCustomFields(),
                            migrationTransformation));
        }

        encryptedContactEntity.setId(contact.getId());
        encryptedContactEntity.setIsFavorite(contact.getIsFavorite());

        return encryptedContactEntity;
	}

    /**
     * Encrypts each entry's value, custom label and old label into a fresh PhoneEmailField,
     * keeping the order of the input. The dbType is copied in plain form, so the entry's type
     * stays readable without decrypting. A null list gives an empty list.
     */
    private ArrayList<PhoneEmailField> encryptPhoneEmailFields(ArrayList<PhoneEmailField> fieldList, String migrationTransformation) {

        VaultCipherManager vaultCipherManager = VaultCipherManager.getInstance();
        ArrayList<PhoneEmailField> phoneEmailFieldList = new ArrayList<>();
        String encryptedFieldValue;
        String encryptedCustomLabel;
        String encryptedOldLabel;
        PhoneEmailField encryptedField;
        if (fieldList != null) {
            for (PhoneEmailField field : fieldList) {
                encryptedFieldValue =
                        vaultCipherManager.encryptField(field.getFieldValue(),
                                migrationTransformation);
                encryptedCustomLabel =
                        vaultCipherManager.encryptField(field.getCustomLabel(),
                                migrationTransformation);
                encryptedOldLabel =
                        vaultCipherManager.encryptField(field.getOldLabel(),
                                migrationTransformation);

                encryptedField = new PhoneEmailField();
                encryptedField.setDbType(field.getDbType());
                encryptedField.setFieldValue(encryptedFieldValue);
                encryptedField.setCustomLabel(encryptedCustomLabel);
                encryptedField.setOldLabel(encryptedOldLabel);
                phoneEmailFieldList.add(encryptedField);
            }
        }
        return phoneEmailFieldList;
    }

    /**
     * Decrypts in place: every text field is replaced by its decrypted value, and the stored
     * transformation is replaced by the one used here. Calling it twice on the same entity would
     * therefore decrypt already-plain values.
     */
    public void decryptContact(ContactEntity encryptedContactEntity) {

        VaultCipherManager vaultCipherManager = VaultCipherManager.getInstance();
        String migrationTransformation = vaultCipherManager.getMigrationTransformation(
                encryptedContactEntity.getCipherTransformation(),
                2);
        encryptedContactEntity.setCipherTransformation(migrationTransformation);

        encryptedContactEntity.setFirstName(
                vaultCipherManager.decryptField(encryptedContactEntity.getFirstName(),
                        migrationTransformation));
        encryptedContactEntity.setLastName(
                vaultCipherManager.decryptField(encryptedContactEntity.getLastName(),
                        migrationTransformation));
        encryptedContactEntity.setCompany(
                vaultCipherManager.decryptField(encryptedContactEntity.getCompany(),
                        migrationTransformation));

        // Lists are decrypted only when present and non-empty, matching how encryptContact skips
        // them.
        if (encryptedContactEntity.getPhoneList() != null && !encryptedContactEntity.getPhoneList().isEmpty()) {
            encryptedContactEntity.setPhoneList(
                    decryptPhoneEmailFields(encryptedContactEntity.getPhoneList(),
                            migrationTransformation));
        }

        if (encryptedContactEntity.getEmailList() != null && !encryptedContactEntity.getEmailList().isEmpty()) {
            encryptedContactEntity.setEmailList(
                    decryptPhoneEmailFields(encryptedContactEntity.getEmailList(),
                            migrationTransformation));
        }

        encryptedContactEntity.setAddress(
                vaultCipherManager.decryptField(encryptedContactEntity.getAddress(),
                        migrationTransformation));
        encryptedContactEntity.setWebsite(
                vaultCipherManager.decryptField(encryptedContactEntity.getWebsite(),
                        migrationTransformation));

        if (encryptedContactEntity.getCustomFields() != null && !encryptedContactEntity.getCustomFields().isEmpty()) {
            encryptedContactEntity.setCustomFields(
                    vaultCipherManager.decryptCustomFields(
                            encryptedContactEntity.getCustomFields(),
                            migrationTransformation));
        }

    }

    /**
     * Mirror of encryptPhoneEmailFields: builds new entries with decrypted value and labels and
     * the dbType copied unchanged; a null list yields an empty list.
     */
    private ArrayList<PhoneEmailField> decryptPhoneEmailFields(ArrayList<PhoneEmailField> fieldList, String migrationTransformation) {

        VaultCipherManager vaultCipherManager = VaultCipherManager.getInstance();
        ArrayList<PhoneEmailField> phoneEmailFieldList = new ArrayList<>();
        String decryptedFieldValue;
        String decryptedCustomLabel;
        String decryptedOldLabel;
        PhoneEmailField decryptedField;
        if (fieldList != null) {
            for (PhoneEmailField field : fieldList) {
                decryptedFieldValue =
                        vaultCipherManager.decryptField(field.getFieldValue(), migrationTransformation);
                decryptedCustomLabel =
                        vaultCipherManager.decryptField(field.getCustomLabel(),
                                migrationTransformation);
                decryptedOldLabel =
                        vaultCipherManager.decryptField(field.getOldLabel(),
                                migrationTransformation);

                decryptedField = new PhoneEmailField();
                decryptedField.setDbType(field.getDbType());
                decryptedField.setFieldValue(decryptedFieldValue);
                decryptedField.setCustomLabel(decryptedCustomLabel);
                decryptedField.setOldLabel(decryptedOldLabel);
                phoneEmailFieldList.add(decryptedField);
            }
        }
        return phoneEmailFieldList;
    }

    /**
     * Returns one vCard file per contact, in the same order as the list. An IOException from any
     * contact ends the loop and propagates, and the files already built are not returned.
     */
    public ArrayList<File> createTempVcfFiles(Context context, List<ContactEntity> contactList)
            throws IOException {
        ArrayList<File> tempContactList = new ArrayList<>();

        for (int i = 0; i < contactList.size(); i++) {
            //Create vcf file
            File vcfFile = ContactUtils.createVcfFile(context, contactList.get(i));
            tempContactList.add(vcfFile);
        }

        return tempContactList;
    }

    public int deleteContactFromPhone(Context context, ContactEntity contact) {
        long sourceId = contact.getSourceID();
        Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(sourceId));
        if (contactUri != null) {
           return context.getContentResolver().delete(contactUri, null, null);
        }
        return 0;
    }

    /**
     * Keeps the contact in the in-memory dbFailure list held by this singleton.
     */
    public void addDBFailure(ContactEntity fileEntity) {
        this.dbFailure.add(fileEntity);
    }

    /**
     * Accepts any non-empty custom-field name; null or "" gives the empty-name string resource id
     * instead of the no-error one.
     */
    @Override
    public int isValid(String value) {
        if (!TextUtils.isEmpty(value)) {
            return R.string.myvault_custom_fields_no_error;
        } else {
            return R.string.myvault_custom_fields_empty_name_field;
        }
    }
}
