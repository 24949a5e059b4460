/*
 * Backs the vault's password screens by reading password entities from the Room repository,
 * decrypting them on the vault executor and sorting them before they reach observers; the main
 * list is held back until the password migration stream reports no pending fix. Entities are
 * turned into list items (with section headers) or into editable VaultField lists for the add,
 * edit and details screens. updatePasswordFields turns those field lists back into an entity by
 * matching the same localized labels. Writes encrypt first, run on the executor and report their
 * outcome through a fresh LiveData per call. Loader, validation and share-file helpers delegate to
 * manager singletons scoped to the Passwords component.
 */
package com.renlatec.myvault.viewModels;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;
import androidx.lifecycle.ViewModel;

import com.renlatec.common.arch.ICommonStreams;
import com.renlatec.common.arch.ViewModelExtensions;
import com.renlatec.common.resource.StringModel;
import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.R;
import com.renlatec.myvault.logic.EmailReminderPopupLogic;
import com.renlatec.myvault.managers.PasswordsManager;
import com.renlatec.myvault.managers.VaultManager;
import com.renlatec.myvault.managers.VaultUIManager;
import com.renlatec.myvault.migration.MigrationUtils;
import com.renlatec.myvault.migration.managers.MigrationManager;
import com.renlatec.myvault.models.HeaderItem;
import com.renlatec.myvault.models.Loader;
import com.renlatec.myvault.models.PasswordItem;
import com.renlatec.myvault.models.VaultField;
import com.renlatec.myvault.models.VaultFieldValidator;
import com.renlatec.myvault.models.VaultListItem;
import com.renlatec.myvault.roomDB.Entity.PasswordEntity;
import com.renlatec.myvault.roomDB.Repository.PasswordsRepository;
import com.renlatec.myvault.roomDB.TypeConverters.CustomField;
import com.renlatec.myvault.threading.VaultExecutorHandler;
import com.renlatec.myvault.utils.PasswordUtil;
import com.renlatec.myvault.viewHelper.VaultViewHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds no password data of its own; every read returns a new LiveData, so each caller observes
 * its own stream rather than a shared cached list.
 */
public class PasswordsViewModel extends ViewModel {

    /**
     * One repository per ViewModel instance, created in the constructor and used for every read
     * and write below.
     */
    private PasswordsRepository mPasswordsRepository;
    /**
     * Backs the common streams returned by getCommonStreams and receives the modal messages
     * requested by requestModalMessage.
     */
    private ViewModelExtensions mExtensions;

    // constructor - Setup extensions to forward viewModel streams to activity
    public PasswordsViewModel() {
        mExtensions = new ViewModelExtensions();
        mPasswordsRepository = new PasswordsRepository();
    }

    // getter for all passwords. Get from repository, decrypt and sort them
    public LiveData<List<PasswordEntity>> getPasswords() {
        MPRLog.i("MyVault", "PasswordsViewModel: getPasswords(): get all passwords from Room DB");
        MediatorLiveData<List<PasswordEntity>> liveData = new MediatorLiveData<>();
        // Each emission of the repository source is handed to the executor, so decryption and
        // sorting never run on the main thread; the result is delivered with postValue because it
        // is set from that background thread.
        liveData.addSource(mPasswordsRepository.getPasswords(), models ->
                VaultExecutorHandler.getInstance().execute(() -> {
                    // go over all passwords and decrypt them
                    if (models != null && !models.isEmpty()) {
                        for (PasswordEntity model : models) {
                            try {
                                // The return value is ignored, so the posted list carries whatever
                                // state this call leaves in each entity; a failure is only logged,
                                // and that entity is still posted and sorted with the others.
                                PasswordsManager.getInstance().decryptPassword(model);
                            } catch (Exception e) {
                                MPRLog.e("MyVault", "PasswordsViewModel: getPasswords(): Failed to decrypt password", e);
                            }
                        }
                        // order passwords by their natural ordering
                        Collections.sort(models);
                    } else {
                        // A null or empty list skips decryption and sorting but is still posted
                        // below, so observers get an empty or null result instead of waiting
                        // forever.
                        MPRLog.i("MyVault", "PasswordsViewModel: getPasswords(): no records found in password's table");
                    }

                    // Post result to observers
                    liveData.postValue(models);
                }));
        return liveData;
    }

    /**
     * Callers receive nothing from this LiveData while the migration stream reports any fix code
     * other than NONE; during that time only the loader is shown on the given activity.
     */
    public MediatorLiveData<List<PasswordEntity>> getPasswordsMainScreen(AppCompatActivity activity) {
        MediatorLiveData<List<PasswordEntity>> liveData = new MediatorLiveData<>();
        // Observe migration status and passwords. Do not display the passwords until migration completion
        liveData.addSource(MigrationManager.getInstance().observePasswordsMigration(), fixCode -> {
            // Check if migration is complete. If not, display progress.
            if (fixCode != MigrationUtils.MigrationFixCode.NONE) {
                // Display loader during migration
                VaultViewHelper.getInstance().displayLoader(activity, fixCode);
            } else {
                // Migration is complete so add source for passwords
                liveData.addSource(getPasswords(), liveData::postValue);
            }
        });
        // Once NONE arrives, a new getPasswords stream is added as a source, and each decrypted,
        // sorted list it emits is forwarded unchanged.
        return liveData;
    }

    // getter for individual password and its details
    public LiveData<PasswordEntity> getPassword(long passwordId) {
        // The map function below runs on the main thread whenever Room emits, so decryption here
        // happens on the UI thread, unlike in getPasswords.
        LiveData<PasswordEntity> entity = mPasswordsRepository.getPassword(passwordId);
        return Transformations.map(entity, passwordEntity -> {
            // Decrypt the password
            if (passwordEntity != null) {
                try {
                    PasswordsManager.getInstance().decryptPassword(passwordEntity);
                } catch (Exception e) {
                    MPRLog.e("MyVault", "PasswordsViewModel: getPassword(): Failed to decrypt password ", e);
                }
            }
            // A null entity, for example when the id is not found, passes through as null without
            // a decryption attempt; a failed decryption still returns the entity.
            return passwordEntity;
        });
    }

    /**
     * Convert list of password entities to a mixed list of header items and password items
     * Passwords that were recently used need to appear on top of the list
     */
    public ArrayList<VaultListItem> buildPasswordItemsWithHeaders(final List<PasswordEntity> passwords) {
        // Final layout is [recent header, recent items newest first, all header, every item in
        // input order]; the recent section is left out when no entity has a timestamp. Example:
        // input A(0), B(5), C(9) gives [Recent, C, B, All, A, B, C].
        ArrayList<VaultListItem> tempList = new ArrayList<>();
        ArrayList<PasswordItem> recentlyUsedPasswords = new ArrayList<>();
        // Go over all password entities and convert them to a password item
        for (int index = 0; index < passwords.size(); index++) {
            PasswordEntity passwordEntity = passwords.get(index);
            // A zero timestamp means never used. Each used entity gets a second, separate
            // PasswordItem flagged as recently used, so it appears in both sections; the copy in
            // the all section keeps the flag unset.
            if (passwordEntity.getRecentlyUsedTimestamp() != 0) {
                PasswordItem item = new PasswordItem();
                item.setPassword(passwordEntity);
                item.setRecentlyUsed(true);
                item.setIconResID(getServiceIcon(passwordEntity.getWebUrl()));
                recentlyUsedPasswords.add(item);
            }
            PasswordItem item = new PasswordItem();
            item.setPassword(passwordEntity);
            item.setIconResID(getServiceIcon(passwordEntity.getWebUrl()));
            tempList.add(item);
        }
        // Add first header Item
        HeaderItem headerItem = new HeaderItem();
        headerItem.setTitle(AppContext.get().getString(R.string.myvault_passwords_all_passwords));
        // Inserting the all-passwords header at index 0 before the recent section is built keeps
        // it directly above the full list once the recent items are later pushed in front of it.
        tempList.add(0, headerItem);
        if (!recentlyUsedPasswords.isEmpty()) {
            // Sort recently used passwords so the most recent password will be first
            Collections.sort(recentlyUsedPasswords, (password1, password2) -> {
                long timestamp1 = password1.getPassword().getRecentlyUsedTimestamp();
                long timestamp2 = password2.getPassword().getRecentlyUsedTimestamp();
                // Arguments are swapped to sort newest first; Long.compare avoids the overflow a
                // subtraction of two long timestamps could cause. Example: timestamps 5 and 9
                // compare as 9 versus 5, so 9 comes first.
                return Long.compare(timestamp2, timestamp1);
            });
            // Create header item and add all recently used password items to the top of the list
            tempList.addAll(0, recentlyUsedPasswords);
            HeaderItem recentlyUsedHeader = new HeaderItem();
            recentlyUsedHeader.setTitle(AppContext.get().getString(R.string.myvault_passwords_recently_used));
            // Inserted last at index 0 so it ends up above the recent items. An empty input list
            // yields only the all-passwords header.
            tempList.add(0, recentlyUsedHeader);
        }
        return tempList;
    }

    /**
     * Unlike the header version, each entity maps to exactly one item with no headers, every item
     * starts selected, and input order is kept.
     */
    public ArrayList<PasswordItem> buildPasswordItems(final List<PasswordEntity> passwords) {
        ArrayList<PasswordItem> tempList = new ArrayList<>();
        int i = 0;
        for (i = 0; i < passwords.size(); i++) {
            PasswordEntity passwordEntity = passwords.get(i);
            PasswordItem item = new PasswordItem();
            item.setPassword(passwordEntity);
            if (passwordEntity.getRecentlyUsedTimestamp() != 0) {
                item.setRecentlyUsed(true);
            }
            item.setIconResID(getServiceIcon(passwordEntity.getWebUrl()));
            item.setSelected(true);
            tempList.add(item);
        }
        return tempList;
    }

    /**
     * Insert password item to Room DB
     * Encrypt password entity before insertion
     */
    public MutableLiveData<Long> insertPassword(final PasswordEntity password) {
        MPRLog.i("MyVault", "PasswordsViewModel: insertPassword(): insert new password to Room DB");
        // A new LiveData per call; it receives exactly one value, the new row id on success or a
        // non-positive value on failure.
        MutableLiveData<Long > mutableLiveData = new MutableLiveData<>();
        // insert should run on io thread
        VaultExecutorHandler.getInstance().execute(() -> {
            try {
                // encrypt password before insertion
                PasswordEntity encryptedPassword = PasswordsManager.getInstance().encryptPassword(password);
                long passwordId = mPasswordsRepository.insertPassword(encryptedPassword);
                // Any non-positive id counts as a failed insert: it is logged and posted as is,
                // and the email reminder counter is not advanced.
                if (passwordId <= 0) {
                    MPRLog.e("MyVault", "PasswordsViewModel: insertPassword(): failed to insert password " + password.getTitle());
                } else {
                    // Email reminder logic counts number of items that were added by the user
                    EmailReminderPopupLogic.INSTANCE.onVaultItemsAdded();
                }
                mutableLiveData.postValue(passwordId);
            } catch (Exception e) {
                MPRLog.e("MyVault", "PasswordsViewModel: insertPassword(): Failed to encrypt password ", e);
                // An exception from encryption or from the repository insert posts 0, so observers
                // treat it like the non-positive failure path above.
                mutableLiveData.postValue((long) 0);
            }
        });
        return mutableLiveData;
    }

    /**
     * Delete selected password entity from Room DB
     */
    public MutableLiveData<Boolean> deletePassword(final PasswordEntity password) {
        MPRLog.i("MyVault", "PasswordsViewModel: deletePassword(): delete password from Room DB");
        MutableLiveData<Boolean> deleteSucceeded = new MutableLiveData<>();
        // delete should run in IO thread
        VaultExecutorHandler.getInstance().execute(() -> {
            // Runs without a try block, and the entity is passed as given, with no encryption step
            // before the delete.
            int numDeleted = mPasswordsRepository.deletePassword(password);
            // Zero affected rows, for example when the row is already gone, is reported as false;
            // any positive count is reported as true.
            if (numDeleted == 0) {
                MPRLog.e("MyVault", "PasswordsViewModel: deletePassword(): failed to delete password " + password.getTitle());
                deleteSucceeded.postValue(false);
            } else {
                deleteSucceeded.postValue(true);
            }
        });
        return deleteSucceeded;
    }

    /**
     * Update password entity in Room DB
     */
    public MutableLiveData<Boolean> updatePassword(final PasswordEntity selectedPassword) {
        MPRLog.i("MyVault", "PasswordsViewModel: updatePassword(): update password in Room DB " + selectedPassword.getTitle());
        MutableLiveData<Boolean> updateSucceeded = new MutableLiveData<>();
        VaultExecutorHandler.getInstance().execute(() -> {
            try {
                // encrypt password before update
                PasswordEntity encryptedPassword = PasswordsManager.getInstance().encryptPassword(selectedPassword);

                int numUpdated = mPasswordsRepository.updatePassword(encryptedPassword);
                // Zero rows updated means no row matched the entity, which is reported as false
                // just like an encryption failure.
                if (numUpdated == 0) {
                    MPRLog.e("MyVault", "PasswordsViewModel: updatePassword(): failed to update password " + selectedPassword.getTitle());
                    updateSucceeded.postValue(false);
                } else {
                    updateSucceeded.postValue(true);
                }
            } catch (Exception e) {
                MPRLog.e("MyVault", "PasswordsViewModel: updatePassword(): failed to encrypt password ", e);
                updateSucceeded.postValue(false);
            }
        });
        return updateSucceeded;
    }

    public ArrayList<PasswordEntity> getPopularServices() {
        // Builds six unsaved template entities, each with only a title and web address from string
        // resources, in a fixed order; none has an id or credentials.
        ArrayList<PasswordEntity> templates = new ArrayList<>();
        PasswordEntity google = new PasswordEntity();
        google.setTitle(AppContext.get().getString(R.string.myvault_passwords_google_title));
        google.setWebUrl(AppContext.get().getString(R.string.myvault_passwords_google_accounts_url));
        templates.add(google);

        PasswordEntity facebook = new PasswordEntity();
        String facebookTitle = AppContext.get().getString(R.string.myvault_passwords_facebook_title);
        facebook.setTitle(AppContext.get().getString(R.string.myvault_passwords_facebook_title));
        facebook.setWebUrl(AppContext.get().getString(R.string.myvault_passwords_facebook_url));
        templates.add(facebook);

        PasswordEntity twitter = new PasswordEntity();
        twitter.setTitle(AppContext.get().getString(R.string.myvault_passwords_twitter_title));
        twitter.setWebUrl(AppContext.get().getString(R.string.myvault_passwords_twitter_url));
        templates.add(twitter);

        PasswordEntity snapchat = new PasswordEntity();
        snapchat.setTitle(AppContext.get().getString(R.string.myvault_passwords_snapchat_title));
        snapchat.setWebUrl(AppContext.get().getString(R.string.myvault_passwords_snapchat_url));
        templates.add(snapchat);

        PasswordEntity instagram = new PasswordEntity();
        instagram.setTitle(AppContext.get().getString(R.string.myvault_passwords_instagram_title));
        instagram.setWebUrl(AppContext.get().getString(R.string.myvault_passwords_instagram_url));
        templates.add(instagram);

        PasswordEntity dropbox = new PasswordEntity();
        dropbox.setTitle(AppContext.get().getString(R.string.myvault_passwords_dropbox_title));
        dropbox.setWebUrl(AppContext.get().getString(R.string.myvault_passwords_dropbox_url));
        templates.add(dropbox);

        return templates;
    }

    public int getServiceIcon(final String webAddress) {
        // The icon resource is resolved from the web address by PasswordsManager, using the
        // application context rather than any activity.
        return PasswordsManager.getInstance().getServiceIcon(AppContext.get(), webAddress);
    }

    /**
     * Create the fields to be displayed to user when adding new password
     * or editing an existing password
     */
    public ArrayList<VaultField> getPasswordDefaultFields(PasswordEntity password) {
        // A null password is accepted and yields four empty fields for the add screen; field types
        // are always set here so input hints apply even before a value exists.
        ArrayList<VaultField> fields = new ArrayList<>();
        // Per password title
        VaultField passwordName = new VaultField();
        passwordName.setFieldName(AppContext.get().getString(R.string.myvault_password_name));
        // Empty values are left unset rather than stored as empty strings, so an unset field and
        // an empty one look the same to the screen.
        if (password != null && !TextUtils.isEmpty(password.getTitle())) {
            passwordName.setFieldValue(password.getTitle());
        }
        fields.add(passwordName);

        // add per password website
        VaultField websiteField = new VaultField();
        websiteField.setFieldName(AppContext.get().getString(R.string.myvault_password_website));
        websiteField.setFieldType(VaultField.FieldType.WEB);
        if (password != null && !TextUtils.isEmpty(password.getWebUrl())) {
            websiteField.setFieldValue(password.getWebUrl());
        }
        fields.add(websiteField);

        // Add per password username
        VaultField usernameField = new VaultField();
        usernameField.setFieldName(AppContext.get().getString(R.string.myvault_password_username));
        usernameField.setFieldType(VaultField.FieldType.EMAIL);
        if (password != null && !TextUtils.isEmpty(password.getUserName())) {
            usernameField.setFieldValue(password.getUserName());
        }
        fields.add(usernameField);

        // Add per password password
        VaultField passwordField = new VaultField();
        passwordField.setFieldName(AppContext.get().getString(R.string.myvault_password_password));
        passwordField.setFieldType(VaultField.FieldType.PASSWORD);
        if (password != null && !TextUtils.isEmpty(password.getPassword())) {
            passwordField.setFieldValue(password.getPassword());
        }
        fields.add(passwordField);

        // Done
        return fields;
    }

    /**
     * Create the fields to be displayed to user details screen
     * This includes the default fields and the custom fields list
     */
    public ArrayList<VaultField> getPasswordAllFields(PasswordEntity password) {
        // The password must not be null here. Unlike getPasswordDefaultFields, the web and
        // password types are set only when a value exists, and custom fields are appended after
        // the four defaults.
        ArrayList<VaultField> fields = new ArrayList<>();
        // Per password title
        VaultField passwordName = new VaultField();
        passwordName.setFieldName(AppContext.get().getString(R.string.myvault_password_name));
        if (!TextUtils.isEmpty(password.getTitle())) {
            passwordName.setFieldValue(new String(password.getTitle()));
        }
        fields.add(passwordName);

        // add per password website
        VaultField websiteField = new VaultField();
        websiteField.setFieldName(AppContext.get().getString(R.string.myvault_password_website));
        if (!TextUtils.isEmpty(password.getWebUrl())) {
            websiteField.setFieldValue(new String(password.getWebUrl()));
            websiteField.setFieldType(VaultField.FieldType.WEB);
        }
        fields.add(websiteField);

        // Add per password username
        VaultField usernameField = new VaultField();
        usernameField.setFieldName(AppContext.get().getString(R.string.myvault_password_username));
        if (!TextUtils.isEmpty(password.getUserName())) {
            usernameField.setFieldValue(password.getUserName());
        }
        fields.add(usernameField);

        // Add per password password
        VaultField passwordField = new VaultField();
        passwordField.setFieldName(AppContext.get().getString(R.string.myvault_password_password));
        if (!TextUtils.isEmpty(password.getPassword())) {
            passwordField.setFieldValue(new String(password.getPassword()));
            passwordField.setFieldType(VaultField.FieldType.PASSWORD);
        }
        fields.add(passwordField);

        // Add per password custom fields - All fields can be deleted by user
        if (password.getCustomFields() != null) {
            // Custom fields keep their stored order; a custom field with an empty name or value
            // still produces a VaultField, with that part left unset.
            for (CustomField customField : password.getCustomFields()) {
                VaultField field = new VaultField();
                if (!TextUtils.isEmpty(customField.getFieldName())) {
                    field.setFieldName(new String(customField.getFieldName()));
                }
                if (!TextUtils.isEmpty(customField.getFieldValue())) {
                    field.setFieldValue(new String(customField.getFieldValue()));
                }
                // All passwords' custom  fields can be deleted
                field.setCanBeDeleted(true);
                fields.add(field);
            }
        }

        // Done
        return fields;
    }

    /**
     * get all none empty password fields with values
     */
    public ArrayList<VaultField> getPasswordFields(PasswordEntity password) {
        // Only non-empty values are included, so the list can be shorter than four defaults; the
        // title is never included.
        ArrayList<VaultField> fields = new ArrayList<>();
        if (!TextUtils.isEmpty(password.getWebUrl())) {
            VaultField webUrl = new VaultField();
            webUrl.setFieldName(AppContext.get().getString(R.string.myvault_password_website));
            webUrl.setFieldValue(password.getWebUrl());
            webUrl.setFieldType(VaultField.FieldType.WEB);
            fields.add(webUrl);
        }
        if (!TextUtils.isEmpty(password.getUserName())) {
            VaultField userName = new VaultField();
            userName.setFieldName(AppContext.get().getString(R.string.myvault_password_username));
            userName.setFieldValue(password.getUserName());
            fields.add(userName);
        }
        if (!TextUtils.isEmpty(password.getPassword())) {
            VaultField passwordField = new VaultField();
            passwordField.setFieldName(AppContext.get().getString(R.string.myvault_password_password));
            passwordField.setFieldValue(password.getPassword());
            passwordField.setFieldType(VaultField.FieldType.PASSWORD);
            fields.add(passwordField);
        }
        if (password.getCustomFields() != null) {
            for (int i = 0; i < password.getCustomFields().size(); i++) {
                CustomField customfield = password.getCustomFields().get(i);
                // A custom field whose value is empty is dropped even when its name is set, so
                // custom field positions here may differ from those in getPasswordAllFields.
                if (!TextUtils.isEmpty(customfield.getFieldValue())) {
                    VaultField field = new VaultField();
                    field.setFieldName(customfield.getFieldName());
                    field.setFieldValue(customfield.getFieldValue());
                    field.setCanBeDeleted(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    // build password entity from list of activity custom fields
    public PasswordEntity buildPasswordFromCustomFields(Context context, final ArrayList<VaultField> allContactFields) {
        // Starts from a fresh entity, so the custom field list is null until the first deletable
        // field creates it.
        PasswordEntity password = new PasswordEntity();
        updatePasswordFields(context, password, allContactFields);
        return password;
    }

    // Update password entity with changes made when adding/editing password
    public void updatePasswordFields(Context context, PasswordEntity password, final ArrayList<VaultField> allContactFields) {
        // The details activity has numerous fields but only the custom fields can be updated/added by user
        if (password.getCustomFields() != null) {
            // The existing custom list is emptied in place so it can be rebuilt from the field
            // list alone; custom fields missing from the list are therefore removed from the
            // entity.
            password.getCustomFields().clear();
        }
        for (int i = 0; i < allContactFields.size(); i++) {
            VaultField field = allContactFields.get(i);
            // Always update the default fields
            String fieldName = field.getFieldName();
            String fieldValue = field.getFieldValue();

            // Checked before any label match, so a custom field whose name equals a default label
            // still becomes a custom field and cannot overwrite title, website, username or
            // password.
            if (field.isCanBeDeleted()) {
                // User can delete this field. This is custom field
                // First time when user adds a custom field we need to create the list
                ArrayList<CustomField> customFields = password.getCustomFields();
                // When the entity had no list, one is created on the first custom field; with no
                // custom fields at all the list stays null.
                if (customFields == null) {
                    customFields = new ArrayList<>();
                }
                // build custom field and add to list
                CustomField customField = new CustomField();
                customField.setFieldName(field.getFieldName());
                customField.setFieldValue(field.getFieldValue());
                customFields.add(customField);
                // update password entity with latest custom fields
                password.setCustomFields(customFields);
            } else if (fieldName.equals(context.getString(R.string.myvault_password_name))) {
                // Add password title
                password.setTitle(fieldValue);
            } else if (fieldName.equals(context.getString(R.string.myvault_password_website))) {
                // Add password website
                password.setWebUrl(fieldValue);
            } else if (fieldName.equals(context.getString(R.string.myvault_password_password))) {
                // Add password password
                password.setPassword(fieldValue);
            } else if (fieldName.equals(context.getString(R.string.myvault_password_username))) {
                // Add password username
                password.setUserName(fieldValue);
            }
        }
    }

    // create temporary file for share functionality
    public File createTempTextFile(PasswordEntity selectedPassword) throws IOException {
        // Runs on the calling thread and passes any IOException to the caller; the file should
        // later be handed to deleteFileAfterShare.
        MPRLog.i("MyVault", "PasswordsViewModel: createTempTextFile(): create temporary text file for share");
        return PasswordUtil.createTextFile(AppContext.get(), selectedPassword);
    }

    /**
     * Compare current values with the original values
     * If they are equal no changes were made to vault item
     */
    public boolean userChangedOriginalPassword(ArrayList<VaultField> originalPasswordFieldsBeforeEdit, ArrayList<VaultField> passwordFieldsAfterEdit) {
        // The comparison itself is done by VaultManager; this only passes both field lists through
        // in before, after order.
        return VaultManager.getInstance().userChangedOriginalItem(originalPasswordFieldsBeforeEdit, passwordFieldsAfterEdit);
    }

    // Delete temporary text file after share
    public void deleteFileAfterShare(File file) {
        MPRLog.i("MyVault", "PasswordsViewModel: deleteFileAfterShare(): delete temporary text file after share");
        // Deletion runs on the vault executor, so this returns before the file is gone; only a
        // SecurityException is caught and logged.
        VaultExecutorHandler.getInstance().execute(() -> {
            try {
                VaultManager.getInstance().deleteFileAfterShare(file);
            } catch (SecurityException e) {
                MPRLog.e("MyVault", "PasswordsViewModel: deleteFileAfterShare(): failed to delete temporary file ", e);
            }
        });
    }

    // Setup modal message
    private void requestModalMessage(String message) {
        // The text is wrapped in a StringModel and sent through the extensions, which reach the
        // activity through getCommonStreams.
        mExtensions.requestModalMessage(new StringModel(message));
    }

    /**
     * Returns the same extensions instance on every call, so the activity observes the streams
     * this ViewModel writes to.
     */
    public ICommonStreams getCommonStreams() {
        // expose common streams to activity
        return mExtensions;
    }

    public MutableLiveData<Loader> observeLoader() {
        // Loader state lives in VaultManager and is keyed by component, so this stream only
        // reflects requests made for Passwords.
        return VaultManager.getInstance().observeLoader(VaultUIManager.Component.Passwords);
    }

    public VaultFieldValidator getPasswordsValidator() {
        // The PasswordsManager singleton itself serves as the field validator, so validation
        // shares its state with encryption and icon lookup.
        return PasswordsManager.getInstance();
    }

    public void requestLoader(String text) {
        // Writes into the same Passwords-scoped loader that observeLoader exposes, so observers of
        // that stream see the text.
        VaultManager.getInstance().requestLoader(VaultUIManager.Component.Passwords, text);
    }

    public void requestHideLoader() {
        // Clears the Passwords-scoped loader set by requestLoader, without touching loaders for
        // other components.
        VaultManager.getInstance().requestHideLoader(VaultUIManager.Component.Passwords);
    }
}
