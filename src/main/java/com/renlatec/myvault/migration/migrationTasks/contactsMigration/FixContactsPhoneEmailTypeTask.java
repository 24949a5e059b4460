/*
 * Rebuilds the phone and email lists of each contact already in the Room store so that every entry
 * carries a numeric type mapped from its old label. run walks a contacts cursor from
 * ContactsRepository, turns each row's stored number and email strings into CustomFields lists,
 * and converts them with buildListInTheNewModel. It then saves the changes through updateContact.
 * buildListInTheNewModel decrypts each field's type with the row's migration transformation, or
 * encrypts it when it turns out to be plain text. After the pass, whether or not any rows existed,
 * the preference is set to PHONE_EMAIL_TYPES_FIX_DATE.
 */
package com.renlatec.myvault.migration.migrationTasks.contactsMigration;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.renlatec.myvault.cipher.managers.VaultCipherManager;
import com.renlatec.myvault.migration.MigrationUtils;
import com.renlatec.myvault.migration.migrationTasks.RunnableTask;
import com.renlatec.myvault.preferences.VaultPrefs;
import com.renlatec.myvault.roomDB.EmailTableWrapper;
import com.renlatec.myvault.roomDB.Entity.ContactEntity;
import com.renlatec.myvault.roomDB.PhoneTableWrapper;
import com.renlatec.myvault.roomDB.Repository.ContactsRepository;
import com.renlatec.myvault.roomDB.TypeConverters.CustomFields;
import com.renlatec.myvault.roomDB.TypeConverters.CustomFieldsConverter;
import com.renlatec.myvault.roomDB.TypeConverters.PhoneEmailField;

import java.util.ArrayList;

/*
 * The purpose of this task to re-migrate contacts phone and email fields
 * and restore the contacts fields in new model with right type
 *
 */
public class FixContactsPhoneEmailTypeTask extends RunnableTask implements Runnable
{
    /**
     * Passed to the base class as the fix version and also written into the preference when the
     * task ends.
     */
    private static String PHONE_EMAIL_TYPES_FIX_DATE = "10193";

    /**
     * Supplies the raw cursor, the per-id entity lookup and the update.
     */
    private ContactsRepository contactsRepository;

    public FixContactsPhoneEmailTypeTask(Context context)
    {
        // This is the one task here that passes true for needCipherKey; storage permissions are
        // still not needed, and the preference takes a String value.
        super(context, MigrationUtils.MigrationFixCode.FC10, PHONE_EMAIL_TYPES_FIX_DATE, true, false, VaultPrefs.getInstance().CONTACTS_PHONE_EMAIL_TYPES_FIX_DATE);
        contactsRepository = new ContactsRepository();
    }

    public void run()
    {
        Cursor contactsCursor = contactsRepository.getContactsCursor();
        // When the cursor is null the loop is skipped, but the flag below is still written, so the
        // fix counts as done.
        if (contactsCursor != null)
        {
            if (contactsCursor.moveToFirst())
            {
                do {

                    // getColumnIndex, unlike getColumnIndexOrThrow, returns -1 for a missing
                    // column instead of throwing.
                    String contactID = contactsCursor.getString(contactsCursor.getColumnIndex("_id"));
                    // The entity is loaded separately from the cursor row; if it is null, the
                    // lists built below are discarded and no update happens.
                    ContactEntity contactEntity = contactsRepository.getContact(contactID);

                    /************** Phone ************/
                    String phonesJsonString = contactsCursor.getString(contactsCursor.getColumnIndexOrThrow("number"));
                    // The stored string is converted back into CustomFields; when the result is
                    // null or empty, the entity keeps its current phone list.
                    ArrayList<CustomFields> listOfPhones = CustomFieldsConverter.stringToArray(phonesJsonString);
                    if (listOfPhones != null && !listOfPhones.isEmpty())
                    {
                        ArrayList<PhoneEmailField> newPhones = buildListInTheNewModel(contactsCursor, listOfPhones, true);
                        // setPhoneList replaces the whole phone list with the rebuilt entries.
                        if (contactEntity != null)
                        {
                            contactEntity.setPhoneList(newPhones);
                        }
                    }
                    /************* End of fields phones ***************/

                    /*************** Email *********************/
                    String emailJsonString = contactsCursor.getString(contactsCursor.getColumnIndexOrThrow("email"));
                    ArrayList<CustomFields> listOfEmails = CustomFieldsConverter.stringToArray(emailJsonString);
                    // Same rule as for phones: the email list is replaced only when the stored
                    // string yields at least one entry.
                    if (listOfEmails != null && !listOfEmails.isEmpty())
                    {
                        ArrayList<PhoneEmailField> newEmails = buildListInTheNewModel(contactsCursor, listOfEmails, false);
                        if (contactEntity != null)
                        {
                            contactEntity.setEmailList(newEmails);
                        }
                    }
                    /************* End of fields emails ***************/
                    if (contactEntity != null)
                    {
                        // Runs for every contact that was found, even when neither list was
                        // replaced.
                        contactsRepository.updateContact(contactEntity);
                    }

                } while (contactsCursor.moveToNext());
            }
            contactsCursor.close();
        }

        /************** Save the flag so that we won't enter this methods again ************/
        VaultPrefs.getInstance().CONTACTS_PHONE_EMAIL_TYPES_FIX_DATE.set(PHONE_EMAIL_TYPES_FIX_DATE);

    }

    /**
     * Builds one PhoneEmailField per input entry, in input order: the numeric type comes from the
     * decrypted old label, the value is copied unchanged, and the old label is stored in encrypted
     * form. isPhone picks PhoneTableWrapper or EmailTableWrapper for the type mapping.
     */
    private ArrayList<PhoneEmailField> buildListInTheNewModel(
            Cursor contactsCursor,
            ArrayList<CustomFields> phonesList,
            boolean isPhone)
    {
        ArrayList<PhoneEmailField> fields = new ArrayList<>();

        VaultCipherManager vaultCipherManager = VaultCipherManager.getInstance();

        // The transformation is read per row, so different contacts can use different
        // transformations.
        String cipherTransformationString = contactsCursor.getString(contactsCursor.getColumnIndex("cipher_transformation"));
        //Get the migration transformation in order to check if encrypted vs decrypted
        String migrationTransformation = vaultCipherManager.getMigrationTransformation(cipherTransformationString, 2);
        for (CustomFields field : phonesList)
        {
            String type = field.getFieldName();
            String value = field.getFieldValue();
            String decryptedType;
            PhoneEmailField phoneEmailField = new PhoneEmailField();

            // An empty result here is taken to mean that the stored type was never encrypted.
            decryptedType = vaultCipherManager.decryptField(type, migrationTransformation);

            //Type is not encrypted
            if (TextUtils.isEmpty(decryptedType))
            {
                // The plain type is used for the lookup and then encrypted, so the old label saved
                // below is always in encrypted form.
                decryptedType = type;
                type = vaultCipherManager.encryptField(type, migrationTransformation);
            }
            //Set type
            int phoneEmailTypeInNewDB = isPhone ? PhoneTableWrapper.getInstance().getTypeByOldConstantLabel(decryptedType) : EmailTableWrapper.getInstance().getTypeByOldConstantLabel(decryptedType);
            // The numeric type comes from the wrapper's lookup by the decrypted old label.
            phoneEmailField.setDbType(phoneEmailTypeInNewDB);
            //Set value
            phoneEmailField.setFieldValue(value);
            //Set old label (encrypted type)
            phoneEmailField.setOldLabel(type);

            // Entries are added in the same order as the input list, so the rebuilt list keeps the
            // original ordering.
            fields.add(phoneEmailField);
        }
        //Return the new list built
        return fields;
    }
}
