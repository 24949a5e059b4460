/*
 * Drives the contacts screens of the vault. It reads encrypted contacts from a Room-backed
 * repository, decrypts and sorts them on a background executor, and publishes them through
 * LiveData. Before the main-screen list is attached, the contacts migration must report no pending
 * fix. Inserts and updates encrypt the entity first, and bulk deletes, imports and exports run as
 * interruptible tasks. Those bulk tasks show and hide the shared loader for the Contacts component
 * through VaultManager. The class also converts between ContactEntity and ordered lists of
 * VaultField for the view and edit screens, and it matches field names back to the same localized
 * string resources when rebuilding an entity.
 */
package com.renlatec.myvault.viewModels;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.renlatec.common.analytics.preferences.AnalyticsPrefs;
import com.renlatec.common.arch.ICommonStreams;
import com.renlatec.common.arch.ViewModelExtensions;
import com.renlatec.common.resource.StringModel;
import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.R;
import com.renlatec.myvault.logic.EmailReminderPopupLogic;
import com.renlatec.myvault.managers.ContactsManager;
import com.renlatec.myvault.managers.VaultManager;
import com.renlatec.myvault.managers.VaultUIManager;
import com.renlatec.myvault.migration.MigrationUtils;
import com.renlatec.myvault.migration.managers.MigrationManager;
import com.renlatec.myvault.models.ContactItem;
import com.renlatec.myvault.models.Loader;
import com.renlatec.myvault.models.VaultAccount;
import com.renlatec.myvault.models.VaultField;
import com.renlatec.myvault.models.VaultFieldValidator;
import com.renlatec.myvault.roomDB.Entity.ContactEntity;
import com.renlatec.myvault.roomDB.Repository.ContactsRepository;
import com.renlatec.myvault.roomDB.TypeConverters.CustomField;
import com.renlatec.myvault.roomDB.TypeConverters.PhoneEmailField;
import com.renlatec.myvault.tasks.RunnableCallback;
import com.renlatec.myvault.tasks.VaultRunningTaskManager;
import com.renlatec.myvault.tasks.contacts.DeleteContactsTask;
import com.renlatec.myvault.tasks.contacts.ExportContactsToPhoneBookTask;
import com.renlatec.myvault.tasks.contacts.ImportPhoneContactsFullDetailsTask;
import com.renlatec.myvault.tasks.contacts.ImportPhoneContactsTask;
import com.renlatec.myvault.threading.VaultExecutorHandler;
import com.renlatec.myvault.threading.VaultInterruptedTask;
import com.renlatec.myvault.threading.VaultInterruptedTaskExecutorHandler;
import com.renlatec.myvault.utils.AccountUtils;
import com.renlatec.myvault.utils.ContactUtils;
import com.renlatec.myvault.utils.VaultAnalyticsUtils;
import com.renlatec.myvault.utils.VaultUtils;
import com.renlatec.myvault.viewHelper.PhoneEmailFieldFactory;
import com.renlatec.myvault.viewHelper.VaultViewHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * ViewModel shared by the contacts list, detail and edit screens. Results are handed back as fresh
 * LiveData objects per call, and that data is posted from worker threads, so observers receive it
 * asynchronously on the main thread.
 */
public class ContactsViewModel extends ViewModel {
    /**
     * Single tag used by every log line in this class.
     */
    private static final String LOG_TAG = "MyVault";

    /**
     * Backs the common stream returned by getCommonStreams; requestModalMessage pushes user-facing
     * messages into it.
     */
    private ViewModelExtensions mExtensions;
    /**
     * Created once per ViewModel; the rows it returns hold encrypted fields until ContactsManager
     * decrypts them.
     */
    private ContactsRepository mContactsRepository;

    public ContactsViewModel() {
        mExtensions = new ViewModelExtensions();
        mContactsRepository = new ContactsRepository();
    }

    /**
     * Wraps the repository's contact list in a mediator so every emission is decrypted and sorted
     * before observers see it. Work runs on VaultExecutorHandler, and each repository emission
     * triggers its own pass. A contact that fails to decrypt is logged and stays in the list in
     * whatever state decryptContact left it. An empty list is posted unchanged, and so is a null
     * one.
     */
    private LiveData<List<ContactEntity>> getContacts() {
        MPRLog.i(LOG_TAG, "ContactsViewModel: getContacts(): get all contacts from Room DB");
        final MediatorLiveData<List<ContactEntity>> decryptedContactsLiveData = new MediatorLiveData<>();
        LiveData<List<ContactEntity>> encryptedContactsLiveData = mContactsRepository.getContactList();
        // The mediator only listens to the repository source while it has active observers, so
        // decryption happens only for screens that are showing.
        decryptedContactsLiveData.addSource(encryptedContactsLiveData, encryptedContactsList -> {
            VaultExecutorHandler.getInstance().execute(() -> {
                if (encryptedContactsList != null && !encryptedContactsList.isEmpty()) {
                    for (ContactEntity encryptedContact : encryptedContactsList) {
                        try {
                            // The return value is ignored, so the list posted below carries
                            // whatever decryptContact changed on each entity itself.
                            ContactsManager.getInstance().decryptContact(encryptedContact);
                        } catch (Exception e) {
                            MPRLog.e(LOG_TAG, "ContactsViewModel: getContacts(): Failed to decrypt contact ", e);
                        }
                    }
                    // Sorting after decryption means ContactEntity's compareTo runs on the
                    // decrypted values. The sort needs ContactEntity to be Comparable.
                    Collections.sort(encryptedContactsList);
                } else {
                    MPRLog.i(LOG_TAG, "ContactsViewModel: getContacts(): no records found in contact's table");
                }
                // postValue is required because this runs on the executor thread, where setValue
                // would throw.
                decryptedContactsLiveData.postValue(encryptedContactsList);
            });
        });

        return decryptedContactsLiveData;
    }

    /**
     * Holds back the contact list until migration is done. Each migration emission other than NONE
     * shows the loader for that fix code on the given activity. A NONE emission attaches
     * getContacts() as a second source. No contacts are delivered while a migration fix is still
     * reported.
     */
    public MediatorLiveData<List<ContactEntity>> getContactsMainScreen(AppCompatActivity activity) {
        MediatorLiveData<List<ContactEntity>> contactsLiveData = new MediatorLiveData<>();
        LiveData<MigrationUtils.MigrationFixCode> contactsMigrationLiveData = MigrationManager.getInstance().observeContactsMigration();
        contactsLiveData.addSource(contactsMigrationLiveData, migrationResult -> {
            if (migrationResult != MigrationUtils.MigrationFixCode.NONE) {
                VaultViewHelper.getInstance().displayLoader(activity, migrationResult);
            } else{
                // Forwards each decrypted, sorted list to the screen's observer.
                contactsLiveData.addSource(getContacts(), contacts -> contactsLiveData.postValue(contacts));
            }
        });

        return contactsLiveData;
    }

    /**
     * Single-contact variant for the detail screen. Transformations.map runs its function on the
     * main thread, so this decryption, unlike getContacts, is not moved to the executor. A null
     * row passes through as null. A decryption failure is logged and the entity is still returned.
     */
    public LiveData<ContactEntity> getContact(long id) {
        LiveData<ContactEntity> contactLiveData = mContactsRepository.getContact(id);
        return Transformations.map(contactLiveData, input -> {
            if (input != null) {
                try {
                    ContactsManager.getInstance().decryptContact(input);
                } catch (Exception e) {
                    MPRLog.e(LOG_TAG, "ContactsViewModel: getContacts(): Failed to decrypt contact ", e);
                }
            }

            return input;
        });
    }

    /**
     * Encrypts the contact and inserts it on the executor, then posts the new row id. A positive
     * id means success and notifies EmailReminderPopupLogic that an item was added. An id of 0 or
     * less is logged and posted as is. An encryption or insert exception posts 0. Observers should
     * therefore treat only values above 0 as success.
     */
    public MutableLiveData<Long> insertContact(ContactEntity contact) {
        MPRLog.i(LOG_TAG, "ContactsViewModel: insertContact(): insert new contact to Room DB");
        MutableLiveData<Long> insertContactStatus = new MutableLiveData<>();
        VaultExecutorHandler.getInstance().execute(() -> {
            try {
                ContactEntity encryptedContact = ContactsManager.getInstance().encryptContact(contact);
                long id = mContactsRepository.insertContact(encryptedContact);
                if (id <= 0) {
                    // The display name is read from the unencrypted argument, not from the entity
                    // that was passed to the repository.
                    MPRLog.e(LOG_TAG, "ContactsViewModel: insertContact(): failed to insert contact " + ContactUtils.getContactDisplayName(contact).getWrappedString());
                } else  {
                    EmailReminderPopupLogic.INSTANCE.onVaultItemsAdded();
                }

                insertContactStatus.postValue(Long.valueOf(id));
            } catch (Exception e){
                MPRLog.e(LOG_TAG, "ContactsViewModel: getContact(): Failed to encrypt contact ", e);
                insertContactStatus.postValue (Long.valueOf(0));
            }

        });

        return insertContactStatus;
    }

    /**
     * Deletes a single row on the executor without an encryption step. The repository returns the
     * affected row count, and 0 is reported as false.
     */
    public MutableLiveData<Boolean> deleteContact(ContactEntity contact) {
        MPRLog.i(LOG_TAG, "ContactsViewModel: deleteContact(): delete contact from Room DB");
        MutableLiveData<Boolean> deleteContactStatus = new MutableLiveData<>();
        VaultExecutorHandler.getInstance().execute(() -> {
            int ret = mContactsRepository.deleteContact(contact);
            if (ret == 0) {
                MPRLog.e(LOG_TAG, "ContactsViewModel: deleteContact(): failed to delete contact " + ContactUtils.getContactDisplayName(contact).getWrappedString());
                deleteContactStatus.postValue(false);
            } else {
                deleteContactStatus.postValue(true);
            }
        });

        return deleteContactStatus;
    }

    /**
     * Bulk delete shown behind a loader whose text is the localized "deleting" string formatted
     * with the contacts label. The work runs through VaultInterruptedTaskExecutorHandler, so it
     * can be checked, resumed or stopped by the CONTACTS-module methods further down. Each
     * callback hides the loader before posting its result.
     */
    public MutableLiveData<Boolean> deleteContacts(List<ContactEntity> contactList) {
        MPRLog.i(LOG_TAG, "ContactsViewModel: deleteContacts(): delete contacts from Room DB");
        requestLoader(AppContext.get().getString(R.string.myvault_deleting, AppContext.get().getString(R.string.myvault_contacts)));
        MutableLiveData<Boolean> deleteContactsStatus = new MutableLiveData<>();
        DeleteContactsTask task = new DeleteContactsTask(contactList, new RunnableCallback() {
            @Override
            public void onSuccess() {
                MPRLog.i(LOG_TAG, "ContactsViewModel: onSuccess(): successfully delete contacts");
                requestHideLoader();
                deleteContactsStatus.postValue(true);
            }

            @Override
            public void onError(String message) {
                MPRLog.e(LOG_TAG, "ContactsViewModel: onError(): failed to delete contacts");
                requestHideLoader();
                deleteContactsStatus.postValue(false);
            }
        });
        VaultInterruptedTaskExecutorHandler.getInstance().executeTask(new VaultInterruptedTask(task));

        return deleteContactsStatus;
    }

    /**
     * Same encrypt-then-write path as insertContact, but the repository's updated-row count
     * decides the result: 0 posts false, anything else posts true. An encryption or update
     * exception also posts false.
     */
    public MutableLiveData<Boolean> updateContact(ContactEntity contact) {
        MPRLog.i(LOG_TAG, "ContactsViewModel: updateContact(): update contact in Room DB " + ContactUtils.getContactDisplayName(contact).getWrappedString());
        MutableLiveData<Boolean> updateContactStatus = new MutableLiveData<>();
        VaultExecutorHandler.getInstance().execute(() -> {
            try {
                // The entity returned by encryptContact is the one written; logging below still
                // uses the original argument for the display name.
                ContactEntity encryptedContact = ContactsManager.getInstance().encryptContact(contact);
                int ret = mContactsRepository.updateContact(encryptedContact);
                if (ret == 0) {
                    MPRLog.e(LOG_TAG, "ContactsViewModel: updateContact(): failed to update contact " + ContactUtils.getContactDisplayName(contact).getWrappedString());
                    updateContactStatus.postValue(false);
                } else {
                    updateContactStatus.postValue(true);
                }
            } catch (Exception e) {
                MPRLog.e(LOG_TAG, "ContactsViewModel: updateContact(): failed to encrypt contact ", e);
                updateContactStatus.postValue(false);
            }
        });

        return updateContactStatus;
    }

    /**
     * Builds share files for several contacts on the executor while a loader with an empty message
     * is shown. On IOException the list stays null and a modal error is requested. The loader is
     * hidden in both paths, and the null list is still posted, so observers must handle null.
     * deleteFilesAfterShare accepts that null.
     */
    public MutableLiveData<ArrayList<File>> createTempVcfFiles(List<ContactEntity> contacts) {
        MPRLog.i(LOG_TAG, "ContactsViewModel: createTempVcfFiles(): create temporary vcf files for share");
        MutableLiveData<ArrayList<File>> filesArrayListLiveData = new MutableLiveData<>();
        requestLoader("");
        VaultExecutorHandler.getInstance().execute(() -> {
            ArrayList<File> filesArrayList = null;
            try {
                filesArrayList = ContactsManager.getInstance().createTempVcfFiles(AppContext.get(), contacts);
            } catch (IOException e) {
                MPRLog.e(LOG_TAG, "ContactsViewModel: createTempVcfFiles(): failed to share contacts ", e);
                String modalMessage = AppContext.get().getString(R.string.myvault_contacts_failed_to_share_contacts);
                requestModalMessage(modalMessage);
            }
            requestHideLoader();
            filesArrayListLiveData.postValue(filesArrayList);
        });

        return filesArrayListLiveData;
    }

    /**
     * Runs synchronously on the caller's thread, and IOException from ContactUtils propagates to
     * the caller.
     */
    public File createTempVcfFile(ContactEntity contact) throws IOException {
        MPRLog.i(LOG_TAG, "ContactsViewModel: createTempVcfFile(): create temporary vcf file for share");
        return ContactUtils.createVcfFile(AppContext.get(), contact);
    }

    /**
     * Deletion runs on the executor; a SecurityException is logged instead of reaching the caller.
     */
    public void deleteFileAfterShare(File file) {
        MPRLog.i(LOG_TAG, "ContactsViewModel: deleteFileAfterShare(): delete temporary vcf file after share");
        VaultExecutorHandler.getInstance().execute(() -> {
            try {
                VaultManager.getInstance().deleteFileAfterShare(file);
            } catch (SecurityException se) {
                MPRLog.e(LOG_TAG, "ContactsViewModel: deleteFileAfterShare(): failed to delete temporary file ", se);
            }
        });
    }

    /**
     * Each file is deleted separately, so one SecurityException does not stop the rest. A null
     * list, as posted by createTempVcfFiles on failure, is only logged.
     */
    public void deleteFilesAfterShare(ArrayList<File> filesList) {
        MPRLog.i(LOG_TAG, "ContactsViewModel: deleteFilesAfterShare(): delete temporary vcf files after share");
        VaultExecutorHandler.getInstance().execute(() -> {
            if (filesList != null) {
                for (File file : filesList) {
                    try {
                        VaultManager.getInstance().deleteFileAfterShare(file);
                    } catch (SecurityException se) {
                        MPRLog.e(LOG_TAG, "ContactsViewModel: deleteFilesAfterShare(): failed to delete temporary file ", se);
                    }
                }
            } else {
                MPRLog.e(LOG_TAG, "ContactsViewModel: deleteFilesAfterShare(): failed to delete share files, null list");
            }
        });
    }

    /**
     * Template for a new contact: seven blank fields in the order first name, last name, company,
     * phone, email, website, address. Phone, email and website get explicit types; the others keep
     * VaultField's default type. The names come from the same string resources that
     * updateContactFields compares against, so they must stay in sync.
     */
    public ArrayList<VaultField> getContactDefaultFields() {
        ArrayList<VaultField> contactFields = new ArrayList<>();

        VaultField vaultField = new VaultField();
        vaultField.setFieldName(AppContext.get().getString(R.string.myvault_contact_first_name));
        contactFields.add(vaultField);

        vaultField = new VaultField();
        vaultField.setFieldName(AppContext.get().getString(R.string.myvault_contact_last_name));
        contactFields.add(vaultField);

        vaultField = new VaultField();
        vaultField.setFieldName(AppContext.get().getString(R.string.myvault_contact_company));
        contactFields.add(vaultField);

        vaultField = new VaultField();
        vaultField.setFieldName(AppContext.get().getString(R.string.myvault_contact_phone_number));
        vaultField.setFieldType(VaultField.FieldType.PHONE);
        contactFields.add(vaultField);

        vaultField = new VaultField();
        vaultField.setFieldName(AppContext.get().getString(R.string.myvault_contact_email));
        vaultField.setFieldType(VaultField.FieldType.EMAIL);
        contactFields.add(vaultField);

        vaultField = new VaultField();
        vaultField.setFieldName(AppContext.get().getString(R.string.myvault_contact_website));
        vaultField.setFieldType(VaultField.FieldType.WEB);
        contactFields.add(vaultField);

        vaultField = new VaultField();
        vaultField.setFieldName(AppContext.get().getString(R.string.myvault_contact_address));
        contactFields.add(vaultField);

        return contactFields;
    }

    /**
     * View-mode list that includes only fields with content, in the same order as the template.
     * Each phone and email becomes its own entry through PhoneEmailFieldFactory. Custom fields are
     * added only when their value is non-empty, and they are flagged canBeDeleted. Example: a
     * contact with first name "Ann", two phones, no email and one custom field with an empty value
     * yields three fields.
     */
    public ArrayList<VaultField> getContactFields(ContactEntity contact) {
        ArrayList<VaultField> contactFields = new ArrayList<>();

        if (!TextUtils.isEmpty(contact.getFirstName())) {
            VaultField vaultField = new VaultField();
            vaultField.setFieldName(AppContext.get().getString(R.string.myvault_contact_first_name));
            vaultField.setFieldValue(contact.getFirstName());
            contactFields.add(vaultField);
        }

        if (!TextUtils.isEmpty(contact.getLastName())) {
            VaultField vaultField = new VaultField();
            vaultField.setFieldName(AppContext.get().getString(R.string.myvault_contact_last_name));
            vaultField.setFieldValue(contact.getLastName());
            contactFields.add(vaultField);
        }

        if (!TextUtils.isEmpty(contact.getCompany())) {
            VaultField vaultField = new VaultField();
            vaultField.setFieldName(AppContext.get().getString(R.string.myvault_contact_company));
            vaultField.setFieldValue(contact.getCompany());
            contactFields.add(vaultField);
        }

        if (contact.getPhoneList() != null) {
            for (int i = 0; i < contact.getPhoneList().size(); i++) {
                VaultField vaultField = PhoneEmailFieldFactory.getUIField(contact.getPhoneList().get(i), VaultField.FieldType.PHONE);
                contactFields.add(vaultField);
            }
        }

        if (contact.getEmailList() != null) {
            for (int i = 0; i < contact.getEmailList().size(); i++) {
                VaultField vaultField = PhoneEmailFieldFactory.getUIField(contact.getEmailList().get(i), VaultField.FieldType.EMAIL);
                contactFields.add(vaultField);
            }
        }

        if (!TextUtils.isEmpty(contact.getWebsite())) {
            VaultField vaultField = new VaultField();
            vaultField.setFieldName(AppContext.get().getString(R.string.myvault_contact_website));
            vaultField.setFieldValue(contact.getWebsite());
            vaultField.setFieldType(VaultField.FieldType.WEB);
            contactFields.add(vaultField);
        }

        if (!TextUtils.isEmpty(contact.getAddress())) {
            VaultField vaultField = new VaultField();
            vaultField.setFieldName(AppContext.get().getString(R.string.myvault_contact_address));
            vaultField.setFieldValue(contact.getAddress());
            contactFields.add(vaultField);
        }

        if (contact.getCustomFields() != null) {
            for (int i = 0; i < contact.getCustomFields().size(); i++) {
                CustomField field = contact.getCustomFields().get(i);
                if (!TextUtils.isEmpty(field.getFieldValue())) {
                    VaultField vaultField = new VaultField();
                    vaultField.setFieldName(field.getFieldName());
                    vaultField.setFieldValue(field.getFieldValue());
                    vaultField.setCanBeDeleted(true);
                    contactFields.add(vaultField);
                }
            }
        }

        return contactFields;
    }

    /**
     * Edit-mode list. First name, last name, company, website and address always appear, even when
     * blank. Phones and emails get one entry each, or a single blank typed placeholder when the
     * list is null or empty. Every custom field is included even if blank, so the user can edit
     * it. Values are placed into new String instances.
     */
    public ArrayList<VaultField> getContactAllFields(ContactEntity contact) {
        ArrayList<VaultField> contactFields = new ArrayList<>();

        VaultField vaultField = new VaultField();
        vaultField.setFieldName(AppContext.get().getString(R.string.myvault_contact_first_name));
        if (!TextUtils.isEmpty(contact.getFirstName())) {
            vaultField.setFieldValue(new String(contact.getFirstName()));
        }
        contactFields.add(vaultField);

        vaultField = new VaultField();
        vaultField.setFieldName(AppContext.get().getString(R.string.myvault_contact_last_name));
        if (!TextUtils.isEmpty(contact.getLastName())) {
            vaultField.setFieldValue(new String(contact.getLastName()));
        }
        contactFields.add(vaultField);

        vaultField = new VaultField();
        vaultField.setFieldName(AppContext.get().getString(R.string.myvault_contact_company));
        if (!TextUtils.isEmpty(contact.getCompany())) {
            vaultField.setFieldValue(new String(contact.getCompany()));
        }
        contactFields.add(vaultField);

        // With no phones the placeholder keeps the field name and PHONE type, so
        // updateContactFields still routes it as a phone and then drops it while its value is
        // empty.
        if (contact.getPhoneList() != null && !contact.getPhoneList().isEmpty()) {
            for (int i = 0; i < contact.getPhoneList().size(); i++) {
                vaultField = PhoneEmailFieldFactory.getUIField(contact.getPhoneList().get(i), VaultField.FieldType.PHONE);
                contactFields.add(vaultField);
            }
        } else {
            vaultField = new VaultField();
            vaultField.setFieldName(AppContext.get().getString(R.string.myvault_contact_phone_number));
            vaultField.setFieldType(VaultField.FieldType.PHONE);
            contactFields.add(vaultField);
        }


        if (contact.getEmailList() != null && !contact.getEmailList().isEmpty()) {
            for (int i = 0; i < contact.getEmailList().size(); i++) {
                vaultField = PhoneEmailFieldFactory.getUIField(contact.getEmailList().get(i), VaultField.FieldType.EMAIL);
                contactFields.add(vaultField);
            }
        } else {
            vaultField = new VaultField();
            vaultField.setFieldName(AppContext.get().getString(R.string.myvault_contact_email));
            vaultField.setFieldType(VaultField.FieldType.EMAIL);
            contactFields.add(vaultField);
        }

        vaultField = new VaultField();
        vaultField.setFieldName(AppContext.get().getString(R.string.myvault_contact_website));
        // The WEB type is set only when a website exists; a blank website field is still matched
        // back by its name in updateContactFields.
        if (!TextUtils.isEmpty(contact.getWebsite())) {
            vaultField.setFieldValue(new String(contact.getWebsite()));
            vaultField.setFieldType(VaultField.FieldType.WEB);
        }
        contactFields.add(vaultField);

        vaultField = new VaultField();
        vaultField.setFieldName(AppContext.get().getString(R.string.myvault_contact_address));
        if (!TextUtils.isEmpty(contact.getAddress())) {
            vaultField.setFieldValue(new String(contact.getAddress()));
        }
        contactFields.add(vaultField);


        // Unlike getContactFields, custom fields with an empty name or value are kept here;
        // setCanBeDeleted marks each one as custom for the way back.
        if (contact.getCustomFields() != null) {
            for (CustomField field : contact.getCustomFields()) {
                vaultField = new VaultField();
                if (!TextUtils.isEmpty(field.getFieldName())) {
                    vaultField.setFieldName(new String(field.getFieldName()));
                }
                if (!TextUtils.isEmpty(field.getFieldValue())) {
                    vaultField.setFieldValue(new String(field.getFieldValue()));
                }
                vaultField.setCanBeDeleted(true);
                contactFields.add(vaultField);
            }
        }

        return contactFields;
    }

    /**
     * Starts from an empty entity, so every list is null until updateContactFields creates the
     * ones that are needed.
     */
    public ContactEntity buildContactFromFields(Context context, ArrayList<VaultField> contactFields) {
        ContactEntity contact = new ContactEntity();
        updateContactFields(context, contact, contactFields);
        return contact;
    }

    /**
     * Rebuilds an entity from UI fields. The phone, email and custom lists are cleared in place
     * first, so the new entries replace the old ones rather than add to them. Fields flagged
     * canBeDeleted go to the custom list. Other fields are matched in this order: first name, last
     * name and company by name, then phone and email by type, then address and website by name.
     * Non-custom fields must have a non-null name, because equals is called on it. The context
     * must resolve the same strings that were used to build the fields. Example: [First "Ann",
     * Phone "Mobile"/"555", Phone "Home"/"", custom "PIN"/"x"] gives first name Ann, one phone and
     * one custom field.
     */
    public void updateContactFields(Context context, ContactEntity contact, ArrayList<VaultField> contactFields) {
        ArrayList<PhoneEmailField> phoneList, emailList;
        ArrayList<CustomField> customFieldsList;
        phoneList = contact.getPhoneList();
        if (phoneList != null) {
            contact.getPhoneList().clear();
        }
        emailList = contact.getEmailList();
        if (emailList != null) {
            contact.getEmailList().clear();
        }
        customFieldsList = contact.getCustomFields();
        if (customFieldsList != null) {
            contact.getCustomFields().clear();
        }
        // Fields whose name matches no resource and whose type is neither PHONE nor EMAIL are
        // skipped silently.
        for (int i = 0; i < contactFields.size(); i++) {
            VaultField field = contactFields.get(i);
            if (field.isCanBeDeleted()) { //Custom label
                // After the clear above this is the same list object, so entries accumulate there;
                // a new list is created only when the contact had none.
                customFieldsList = contact.getCustomFields();
                if (customFieldsList == null) {
                    customFieldsList = new ArrayList<>();
                }
                CustomField customField = new CustomField();
                customField.setFieldName(field.getFieldName());
                customField.setFieldValue(field.getFieldValue());
                customFieldsList.add(customField);
                contact.setCustomFields(customFieldsList);
            } else {
                String fieldName = field.getFieldName();
                String fieldValue = field.getFieldValue();
                String oldLabel = field.getOldLabel();

                // Name checks come before the type checks, so phone and email entries are
                // recognised by type even though their names are labels such as the one in
                // oldLabel.
                if (fieldName.equals(context.getString(R.string.myvault_contact_first_name))) {
                    // A blank value is stored as given and overwrites the previous name, unlike
                    // phones and emails, whose blank values are dropped.
                    contact.setFirstName(fieldValue);
                } else if (fieldName.equals(context.getString(R.string.myvault_contact_last_name))) {
                    contact.setLastName(fieldValue);
                } else if (fieldName.equals(context.getString(R.string.myvault_contact_company))) {
                    contact.setCompany(fieldValue);
                } else if (field.getFieldType() == VaultField.FieldType.PHONE) {
                    // Blank phone entries, such as the placeholder from getContactAllFields, are
                    // not stored.
                    if (!TextUtils.isEmpty(fieldValue)) {
                        phoneList = contact.getPhoneList();
                        if (phoneList == null) {
                            phoneList = new ArrayList<>();
                        }
                        // The factory receives the label, value, type and previous label, and
                        // turns them into the stored PhoneEmailField form.
                        PhoneEmailField phoneEmailField = PhoneEmailFieldFactory.getDBField(fieldName, fieldValue, field.getFieldType(), oldLabel);
                        phoneList.add(phoneEmailField);
                        contact.setPhoneList(phoneList);
                    }
                } else if (field.getFieldType() == VaultField.FieldType.EMAIL) {
                    if (!TextUtils.isEmpty(fieldValue)) {
                        emailList = contact.getEmailList();
                        if (emailList == null) {
                            emailList = new ArrayList<>();
                        }
                        PhoneEmailField emailField = PhoneEmailFieldFactory.getDBField(fieldName, fieldValue, field.getFieldType(), oldLabel);
                        emailList.add(emailField);
                        contact.setEmailList(emailList);
                    }
                } else if (fieldName.equals(context.getString(R.string.myvault_contact_address))) {
                    contact.setAddress(fieldValue);
                } else if (fieldName.equals(context.getString(R.string.myvault_contact_website))) {
                    contact.setWebsite(fieldValue);
                }
            }
        }
    }

    /**
     * Reads the device phone book through an interruptible task and posts whatever list the task
     * hands back; no loader is shown for this step.
     */
    public MutableLiveData<ArrayList<ContactEntity>> importPhoneContacts() {
        MPRLog.i(LOG_TAG, "ContactsViewModel: importPhoneContacts(): import contacts from phone");
        MutableLiveData<ArrayList<ContactEntity>> contactsListLiveData = new MutableLiveData<>();
        ImportPhoneContactsTask task = new ImportPhoneContactsTask(AppContext.get(), contacts -> contactsListLiveData.postValue(contacts));
        VaultInterruptedTaskExecutorHandler.getInstance().executeTask(new VaultInterruptedTask(task));

        return contactsListLiveData;
    }

    /**
     * Second import step for the contacts the user picked; deleteOriginals is passed straight to
     * the task. The loader is hidden by both callbacks, and only success notifies
     * EmailReminderPopupLogic. No result is returned to the caller.
     */
    public void importPhoneContactsFullDetails(List<ContactEntity> contacts, boolean deleteOriginals) {
        MPRLog.i(LOG_TAG, "ContactsViewModel: importPhoneContactsFullDetails(): insert selected contacts to Room DB");
        requestLoader(AppContext.get().getString(R.string.myvault_importing, AppContext.get().getString(R.string.myvault_contacts)));
        ImportPhoneContactsFullDetailsTask task = new ImportPhoneContactsFullDetailsTask(AppContext.get(), deleteOriginals, contacts, new RunnableCallback() {
            @Override
            public void onSuccess() {
                requestHideLoader();
                EmailReminderPopupLogic.INSTANCE.onVaultItemsAdded();
            }

            @Override
            public void onError(String message) {
                requestHideLoader();
            }
        });
        VaultInterruptedTaskExecutorHandler.getInstance().executeTask(new VaultInterruptedTask(task));
    }

    /**
     * Exports one contact to the chosen account. Success shows the localized success message, and
     * failure shows the task's own message text. Nothing is returned, so feedback reaches the user
     * only through the loader and the modal stream.
     */
    public void exportContactToPhone(VaultAccount account, ContactEntity contact) {
        MPRLog.i(LOG_TAG, "ContactsViewModel: exportContactToPhone(): export contact to phone book");
        requestLoader(AppContext.get().getString(R.string.myvault_exporting, AppContext.get().getString(R.string.myvault_contacts)));
        ExportContactsToPhoneBookTask task = new ExportContactsToPhoneBookTask(AppContext.get(), account, contact, new RunnableCallback() {
            @Override
            public void onSuccess() {
                requestHideLoader();
                requestModalMessage(AppContext.get().getString(R.string.myvault_successfully_export_contacts));
            }

            @Override
            public void onError(String message) {
                requestHideLoader();
                requestModalMessage(message);
            }
        });
        VaultInterruptedTaskExecutorHandler.getInstance().executeTask(new VaultInterruptedTask(task));
    }

    /**
     * Multi-contact export with the same loader and modal handling, plus a Boolean result the
     * screen can observe after the modal.
     */
    public MutableLiveData<Boolean> exportContactsToPhone(VaultAccount account, List<ContactEntity> contacts) {
        MPRLog.i(LOG_TAG, "ContactsViewModel: exportContactsToPhone(): export contacts to phone book");
        MutableLiveData<Boolean> phoneExportContactsStatus = new MutableLiveData<> ();
        requestLoader(AppContext.get().getString(R.string.myvault_exporting, AppContext.get().getString(R.string.myvault_contacts)));
        ExportContactsToPhoneBookTask task = new ExportContactsToPhoneBookTask(AppContext.get(), account, contacts, new RunnableCallback() {
            @Override
            public void onSuccess() {
                requestHideLoader();
                requestModalMessage(AppContext.get().getString(R.string.myvault_successfully_export_contacts));
                phoneExportContactsStatus.postValue(true);
            }

            @Override
            public void onError(String message) {
                requestHideLoader();
                requestModalMessage(message);
                phoneExportContactsStatus.postValue(false);
            }
        });
        VaultInterruptedTaskExecutorHandler.getInstance().executeTask(new VaultInterruptedTask(task));

        return phoneExportContactsStatus;
    }

    /**
     * Delegates the before/after comparison of edit-mode field lists to VaultManager.
     */
    public boolean userChangedOriginalContact(ArrayList<VaultField> originalContactFields, ArrayList<VaultField> uiContactFields) {
        return VaultManager.getInstance().userChangedOriginalItem(originalContactFields, uiContactFields);
    }

    /**
     * Wraps the raw text in a StringModel so it travels on the common modal-message stream.
     */
    private void requestModalMessage(String modalMessage) {
        mExtensions.requestModalMessage(new StringModel(modalMessage));
    }

    /**
     * Exposes mExtensions so the screen can observe the modal messages requested by this
     * ViewModel.
     */
    public ICommonStreams getCommonStreams() {
        return mExtensions;
    }

    /**
     * Loader state for the Contacts component; requestLoader and requestHideLoader below write to
     * this same stream.
     */
    public MutableLiveData<Loader> observeLoader() {
        return VaultManager.getInstance().observeLoader(VaultUIManager.Component.Contacts);
    }

    /**
     * Asks VaultRunningTaskManager whether a CONTACTS-module task is running and lets it show its
     * dialog on the activity; the boolean comes straight from that call.
     */
    public boolean checkRunningTaskAndDisplayDialog(AppCompatActivity activity) {
        return VaultRunningTaskManager.getInstance().checkRunningTaskAndDisplayDialog(VaultUtils.Module.CONTACTS, activity);
    }

    public void resumeTask() {
        VaultRunningTaskManager.getInstance().resumeTask(VaultUtils.Module.CONTACTS);
    }

    /**
     * Stops the CONTACTS-module task and then hides the Contacts loader here as well as in the
     * task callbacks.
     */
    public void stopRunningTask() {
        VaultRunningTaskManager.getInstance().stopRunningTask(VaultUtils.Module.CONTACTS);
        requestHideLoader();
    }

    /**
     * ContactsManager serves as both the encryption helper and the field validator.
     */
    public VaultFieldValidator getContactsValidator() {
        return ContactsManager.getInstance();
    }

    /**
     * Public so screens can show the shared loader too; message may be empty, as
     * createTempVcfFiles passes.
     */
    public void requestLoader(String message) {
        VaultManager.getInstance().requestLoader(VaultUIManager.Component.Contacts, message);
    }

    public void requestHideLoader() {
        VaultManager.getInstance().requestHideLoader(VaultUIManager.Component.Contacts);
    }

    /**
     * Compares against the visit time stored by reportAmountOfContacts, so the two work as a pair.
     */
    public boolean checkIfLastVisitTimeHasPassed() {
        return VaultManager.getInstance().checkIfLastVisitTimeHasPassed(AnalyticsPrefs.getInstance().LAST_HIDE_CONTACTS_VISIT_TIME.get());
    }

    /**
     * Counts rows on the executor and reports the count under two analytics keys. Only then does
     * it store the current time as the last visit, which checkIfLastVisitTimeHasPassed reads next
     * time.
     */
    public void reportAmountOfContacts() {
        VaultExecutorHandler.getInstance().execute(() -> {
            int amountOfContacts = mContactsRepository.getRowCount();
            VaultManager.getInstance().reportAmountOfItems(VaultAnalyticsUtils.AMOUNT_CONTACTS_IN_VAULT, amountOfContacts);
            VaultManager.getInstance().reportAmountOfItems(VaultAnalyticsUtils.PROPERTY_CONTACTS_QUANTITY, amountOfContacts);
            long currentTime = System.currentTimeMillis();
            AnalyticsPrefs.getInstance().LAST_HIDE_CONTACTS_VISIT_TIME.set(currentTime);
        });
    }

    /**
     * Reports synchronously on the caller's thread, unlike reportAmountOfContacts.
     */
    public void reportImportContacts(int amount) {
        VaultManager.getInstance().reportAmountOfItems(VaultAnalyticsUtils.IMPORT_CONTACTS, amount);
    }

    /**
     * Starts from the supported upload accounts and inserts a device entry at index 0 so it is
     * listed first. That entry has null for its second and third constructor arguments and a
     * device icon tinted white.
     */
    public ArrayList<VaultAccount> getContactAccounts() {
        ArrayList<VaultAccount> accountsList = AccountUtils.getAllSupportedUploadAccounts();
        Drawable deviceIcon = AppContext.get().getDrawable(R.drawable.ic_myvault_device);
        deviceIcon.setTint(AppContext.get().getResources().getColor((R.color.renlatec_white)));
        accountsList.add(0, new VaultAccount(AppContext.get().getString(R.string.myvault_export_contacts_accounts_popup_device), null, null, deviceIcon));

        return accountsList;
    }

    /**
     * Wraps each entity in a ContactItem in the same order; contactsList must not be null.
     */
    public ArrayList<ContactItem> buildContactItems(List<ContactEntity> contactsList) {
        ArrayList<ContactItem> items = new ArrayList<>();
        for (ContactEntity contact : contactsList) {
            ContactItem contactItem = new ContactItem();
            contactItem.setContactEntity(contact);
            items.add(contactItem);
        }

        return items;
    }
}
