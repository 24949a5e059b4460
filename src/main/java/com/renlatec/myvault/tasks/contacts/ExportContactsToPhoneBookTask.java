/*
 * Copies vault contacts into the device contacts provider. For each contact, run builds a list of
 * ContentProviderOperation: an account's raw-contact insert first, then rows for name, company,
 * address, phones, emails and website, each back-referencing the first entry. That list goes
 * through applyBatch once per account, with only the first entry swapped between calls. The three
 * constructors reduce their arguments to lists, and a single callback after the loop reports the
 * combined result.
 */
package com.renlatec.myvault.tasks.contacts;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.R;
import com.renlatec.myvault.managers.VaultManager;
import com.renlatec.myvault.managers.VaultUIManager;
import com.renlatec.myvault.models.VaultAccount;
import com.renlatec.myvault.roomDB.ContactsContractTableWrapper;
import com.renlatec.myvault.roomDB.EmailTableWrapper;
import com.renlatec.myvault.roomDB.Entity.ContactEntity;
import com.renlatec.myvault.roomDB.PhoneTableWrapper;
import com.renlatec.myvault.roomDB.TypeConverters.PhoneEmailField;
import com.renlatec.myvault.tasks.RunnableCallback;
import com.renlatec.myvault.tasks.VaultRunnable;
import com.renlatec.myvault.threading.VaultInterruptedTaskUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Inserts each vault contact into the device contacts provider. Every contact gets its own
 * applyBatch call per account.
 */
public class ExportContactsToPhoneBookTask extends VaultRunnable {

    /**
     * Only used to read the 'Device' label in getAccountBuilder; the content resolver and the
     * error string come from AppContext instead.
     */
    private Context mContext;
    private RunnableCallback mCallback;
    /**
     * Must be non-null when run starts, since the loop reads its size without a check.
     */
    private List<ContactEntity> mContacts;
    /**
     * A null or empty list, possible only through the first constructor, still leads to one
     * applyBatch call per contact.
     */
    private List<VaultAccount> mAccounts;

    public ExportContactsToPhoneBookTask(Context context, List<VaultAccount> accounts, List<ContactEntity> contacts, RunnableCallback callback) {
        super(VaultInterruptedTaskUtils.getTaskID(VaultInterruptedTaskUtils.VaultTasks.EXPORT_CONTACTS_TO_PHONE_BOOK));
        mContext = context;
        mCallback = callback;
        mContacts = contacts;
        mAccounts = accounts;

    }

    public ExportContactsToPhoneBookTask(Context context, VaultAccount account, List<ContactEntity> contacts, RunnableCallback callback) {
        super(VaultInterruptedTaskUtils.getTaskID(VaultInterruptedTaskUtils.VaultTasks.EXPORT_CONTACTS_TO_PHONE_BOOK));
        mContext = context;
        mCallback = callback;
        mContacts = contacts;
        // Wrap the single account in a list
        mAccounts = new ArrayList<VaultAccount>() {{
            add(account);
        }};

    }

    /**
     * Single-contact form: both the contact and the account are wrapped so run treats them like
     * the list forms.
     */
    public ExportContactsToPhoneBookTask(Context context, VaultAccount account, ContactEntity contact, RunnableCallback runnableCallback) {
        super(VaultInterruptedTaskUtils.getTaskID(VaultInterruptedTaskUtils.VaultTasks.EXPORT_CONTACTS_TO_PHONE_BOOK));

        mContext = context;
        mCallback = runnableCallback;
        mContacts = new ArrayList<ContactEntity>() {{
            add(contact);
        }};
        // Wrap the single account in a list
        mAccounts = new ArrayList<VaultAccount>() {{
            add(account);
        }};
    }


    @Override
    public void run() {
        MPRLog.i("MyVault", "ExportContactsToPhoneBookTask: run(): ");

        boolean success = true;

        // The loop checks only for interruption and never calls addingWaitBlock(), so pause() does
        // not hold it. An interrupted run skips the remaining contacts but still reaches the
        // callback.
        for (int i = 0; i < mContacts.size() && !isInterrupted(); i++) {

            // Updating the UI for current item
            VaultManager.getInstance().updateCurrentItem(VaultUIManager.Component.Contacts, i, mContacts.size());

            ContactEntity contact = mContacts.get(i);
            ArrayList<ContentProviderOperation> ops = new ArrayList<>();

            // Adding the accounts
            if(mAccounts!=null && !mAccounts.isEmpty()) {
                // The raw-contact insert must come first, since every data row below takes its
                // RAW_CONTACT_ID from batch index 0. Further accounts replace this entry and are
                // applied as batches of their own below.
                ops.add(getAccountBuilder(mAccounts.get(0)));
            }

            // Null names become empty strings, so every contact gets a name row even when it has
            // no name at all.
            String firstName = contact.getFirstName()==null? "" : contact.getFirstName();
            String lastName = contact.getLastName()==null? "" : contact.getLastName();

            // Adding first and last name fields
            ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                    .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                    .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME, firstName)
                    .withValue(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME, lastName)
                    .build());

            // Adding company field
            if (!TextUtils.isEmpty(contact.getCompany())) {
                // Company, address and website rows are added only when the value is non-empty,
                // and TextUtils.isEmpty treats null the same as an empty string.
                // StructuredName.RAW_CONTACT_ID names the same column as Data.RAW_CONTACT_ID.
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Organization.COMPANY, contact.getCompany())
                        .build());

            }

            // Adding address field
            if (!TextUtils.isEmpty(contact.getAddress())) {
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS, contact.getAddress())
                        .build());

            }

            // Adding phones
            if (contact.getPhoneList() != null && !contact.getPhoneList().isEmpty()) {
                // One phone row per entry, in list order; a number listed twice is inserted twice.
                for (PhoneEmailField phone : contact.getPhoneList()) {
                    ops.add(getPhoneBuilder(phone));
                }
            }

            // Adding emails
            if (contact.getEmailList() != null && !contact.getEmailList().isEmpty()) {
                // Emails follow the same pattern as phones, with one row per entry.
                for (PhoneEmailField email : contact.getEmailList()) {
                    ops.add(getEmailBuilder(email));
                }
            }

            // Adding website
            if (!TextUtils.isEmpty(contact.getWebsite())) {
                ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                        .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE)
                        .withValue(ContactsContract.CommonDataKinds.Website.URL, contact.getWebsite())
                        .build());
            }

            try {
                // One batch per account, or a single batch when no account was given. For example,
                // with two accounts applyBatch runs twice and the contact appears once under each
                // account.
                int batches = (mAccounts == null || mAccounts.isEmpty()) ? 1 : mAccounts.size();
                for (int a = 0; a < batches; a++) {
                    if (a > 0) {
                        // applyBatch resolves back references within each batch's own results, so
                        // after the swap the same data rows attach to the raw contact created for
                        // this account.
                        ops.set(0, getAccountBuilder(mAccounts.get(a)));
                    }
                    ContentProviderResult[] res = AppContext.get().getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                    // A null or empty result array counts as failure but does not stop the
                    // remaining accounts.
                    if (res == null || res.length == 0) {
                        success = false;
                    }
                }

            } catch (Exception e) {
                // An exception from any account's batch skips the remaining accounts for this
                // contact, while the outer loop goes on with the next contact.
                MPRLog.e("MyVault", "ExportContactsToPhoneBookTask: run(): ", e);
                success = false;

            }

        }

        if (mCallback != null) {
            if (success) {
                mCallback.onSuccess();

            } else {
                // One failure anywhere in the run turns the whole result into this error, even if
                // other contacts were inserted.
                mCallback.onError(AppContext.get().getString(R.string.myvault_failed_to_export_contacts));
            }

        }
    }

    /**
     * Builds the raw-contact insert for one account. When the account name equals the localized
     * 'Device' label, the name is stored as null while the type passes through unchanged. Calling
     * equals on the label string keeps a null account name from throwing.
     */
    private ContentProviderOperation getAccountBuilder(VaultAccount account) {

        String ACCOUNT_TYPE_KEY = ContactsContract.RawContacts.ACCOUNT_TYPE;
        String ACCOUNT_NAME_KEY = ContactsContract.RawContacts.ACCOUNT_NAME;
        String accountName = account.getAccountName();
        String accountType = account.getAccountType();
        // If the option is 'Device' the right value of that key is null.
        if (mContext.getString(R.string.myvault_export_contacts_accounts_popup_device).equals(account.getAccountName())) {
            accountName = null;
        }

        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI);
        builder.withValue(ACCOUNT_NAME_KEY, accountName);
        builder.withValue(ACCOUNT_TYPE_KEY, accountType);
        return builder.build();

    }

    /**
     * Builds one phone data row that back-references the raw contact at index 0. isCustom is
     * computed from the stored type before VAULT_PHONE_TYPE is swapped for the default type, so
     * the custom check sees the stored value and LABEL is written only for custom types.
     */
    private ContentProviderOperation getPhoneBuilder(PhoneEmailField phone) {

        ContactsContractTableWrapper phoneTableWrapper = PhoneTableWrapper.getInstance();

        String phoneNumber = phone.getFieldValue();

        // A number that represents the type, either from the OS or custom.
        int phoneTypeId = phone.getDbType();

        // TRUE if this DB type is custom.
        boolean isCustom = phoneTableWrapper.isCustomField(phoneTypeId);

        // The custom type marker is replaced by the wrapper's default type.
        if (phoneTypeId == PhoneTableWrapper.VAULT_PHONE_TYPE) {
            phoneTypeId = phoneTableWrapper.getDBDefaultType();
        }

        String customTypeName = phone.getCustomLabel();

        ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
        builder.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
        builder.withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, phoneNumber);
        builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE, phoneTypeId);
        if (isCustom) {
            builder.withValue(ContactsContract.CommonDataKinds.Phone.LABEL, customTypeName);
        }
        return builder.build();

    }

    /**
     * Same steps as getPhoneBuilder, for email rows: the custom check runs on the stored type
     * first, then VAULT_EMAIL_TYPE is replaced by the default type, and LABEL is written only for
     * custom types.
     */
    private ContentProviderOperation getEmailBuilder(PhoneEmailField email) {

        ContactsContractTableWrapper emailTableWrapper = EmailTableWrapper.getInstance();

        String address = email.getFieldValue();

        int dbType = email.getDbType();

        boolean isCustom = emailTableWrapper.isCustomField(dbType);
        // The custom type marker is replaced by the wrapper's default type.
        if (dbType == EmailTableWrapper.VAULT_EMAIL_TYPE) {
            dbType = emailTableWrapper.getDBDefaultType();
        }
        String label = email.getCustomLabel();

        ContentProviderOperation.Builder builder1 = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        builder1.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
        builder1.withValue(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
        // Email.DATA is the column that holds the email address itself.
        builder1.withValue(ContactsContract.CommonDataKinds.Email.DATA, address);
        builder1.withValue(ContactsContract.CommonDataKinds.Email.TYPE, dbType);
        if (isCustom) {
            builder1.withValue(ContactsContract.CommonDataKinds.Email.LABEL, label);
        }
        return builder1.build();
    }

}
