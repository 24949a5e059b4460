/*
 * Exposes the vault's settings as typed reactive preferences, all stored in one shared-preferences
 * file named by SHARED_PREFS_NAME. getInstance builds the single instance on first use, and its
 * constructor binds each public field to a storage key and a default value. Callers then read,
 * write or observe a setting through its Preference object instead of using the key. The settings
 * are grouped into contacts, photos, files, notes and passwords, plus a few global flags. Each key
 * string is what is actually stored, so changing one leaves the old value unreachable and the
 * setting falls back to its default.
 */
package com.renlatec.myvault.preferences;

import com.f2prateek.rx.preferences2.Preference;
import com.f2prateek.rx.preferences2.RxSharedPreferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renlatec.common.preferences.RxPreferencesHelper;
import com.renlatec.myvault.roomDB.Entity.PhotoEntity;
import com.renlatec.myvault.utils.NoteUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class VaultPrefs {
    public static final String SHARED_PREFS_NAME = "vault";

    /**
     * Created by the first getInstance call and then reused, so every caller shares the same
     * Preference objects.
     */
    private static VaultPrefs mInstance;

    private final RxSharedPreferences mRxPrefs;

    public final Preference<Boolean> CONTACTS_SHOW_WELCOME_CARD;
    public final Preference<Boolean> CONTACTS_SHOW_TUTORIAL;
    public final Preference<Boolean> CONTACTS_DISPLAY_DELETE_ORIGINAL_DIALOG;
    public final Preference<Boolean> CONTACTS_DELETE_ORIGINAL;
    public final Preference<Boolean> CONTACTS_MIGRATION_RESTORE_OLD_CONTACTS;
    public final Preference<String> CONTACTS_PHONE_EMAIL_TYPES_FIX_DATE;

    public final Preference<Boolean> PHOTOS_SHOW_WELCOME_CARD;
    public final Preference<Boolean> PHOTOS_SHOW_TUTORIAL;
    public final Preference<Boolean> PHOTOS_DISPLAY_DELETE_ORIGINAL_DIALOG;
    public final Preference<Boolean> PHOTOS_DELETE_ORIGINAL;
    public final Preference<Boolean> PHOTOS_MIGRATION_RESTORE_OLD_PHOTOS;
    public final Preference<String> PHOTOS_RENLATEC_EXPORT_MIME_TYPE_FIX_DATE;
    public final Preference<String> PHOTOS_ORIGINAL_FILE_NAME_FIX_DATE;
    public final Preference<String> PHOTOS_IDENTICAL_FILES_EXTENSION_FIX_DATE;
    public final Preference<String> PHOTOS_THUMBNAIL_SIZE_FIX_DATE;
    public final Preference<Long> PHOTOS_THUMBNAIL_SIZE_ACTUAL_FIX_DATE;
    public final Preference<String> PHOTOS_ORPHANS_FILES_FIX_VERSION;

    public final Preference<Boolean> FILES_SHOW_WELCOME_CARD;
    public final Preference<Boolean> FILES_SHOW_TUTORIAL;
    public final Preference<Boolean> FILES_DISPLAY_DELETE_ORIGINAL_DIALOG;
    public final Preference<Boolean> FILES_DELETE_ORIGINAL;

    public final Preference<Boolean> NOTES_SHOW_WELCOME_CARD;
    public final Preference<NoteUtils.SortOption> NOTES_SORT_OPTION;
    public final Preference<NoteUtils.SortOrder> NOTES_SORT_ORDER;
    public final Preference<Boolean> NOTES_MIGRATION_RESTORE_OLD_NOTES;

    public final Preference<Boolean> PASSWORDS_SHOW_WELCOME_CARD;
    public final Preference<Boolean> PASSWORDS_MIGRATION_RESTORE_OLD_PASSWORDS;

    public final Preference<Boolean> FIRST_ITEM_ADDED_FOR_EMAIL_REMINDER;

    public final Preference<Boolean> DEBUG_OPTION_TREAT_EVERY_ITEM_AS_FIRST;

    public final Preference<Integer> VAULT_CIPHER_MIGRATION_VERSION;

    private VaultPrefs() {
        // This must run first, because every field below is obtained from mRxPrefs.
        mRxPrefs = RxPreferencesHelper.create(SHARED_PREFS_NAME);

        // The stored key uses the plural "cards" while the field says CARD; the key text is what
        // must stay unchanged.
        CONTACTS_SHOW_WELCOME_CARD = mRxPrefs.getBoolean("contacts_show_welcome_cards", true);
        CONTACTS_SHOW_TUTORIAL = mRxPrefs.getBoolean("contacts_show_tutorial", true);
        CONTACTS_DISPLAY_DELETE_ORIGINAL_DIALOG = mRxPrefs.getBoolean("contacts_display_delete_original_dialog", true);
        CONTACTS_DELETE_ORIGINAL = mRxPrefs.getBoolean("contacts_delete_original", false);
        CONTACTS_MIGRATION_RESTORE_OLD_CONTACTS = mRxPrefs.getBoolean("contacts_migration_restore_old_contacts", false);
        // No default is passed for this String key, so it reads as the library's own default until
        // a value is written.
        CONTACTS_PHONE_EMAIL_TYPES_FIX_DATE = mRxPrefs.getString("contacts_phone_email_types_fix_date");

        PHOTOS_SHOW_WELCOME_CARD = mRxPrefs.getBoolean("photos_show_welcome_cards", true);
        PHOTOS_SHOW_TUTORIAL = mRxPrefs.getBoolean("photos_show_tutorial", true);
        PHOTOS_DISPLAY_DELETE_ORIGINAL_DIALOG = mRxPrefs.getBoolean("photos_display_delete_original_dialog", true);
        PHOTOS_DELETE_ORIGINAL = mRxPrefs.getBoolean("photos_delete_original", false);
        PHOTOS_MIGRATION_RESTORE_OLD_PHOTOS = mRxPrefs.getBoolean("photos_migration_restore_old_photos", false);
        PHOTOS_RENLATEC_EXPORT_MIME_TYPE_FIX_DATE = mRxPrefs.getString("photos_renlatec_export_mime_type_fix_date");
        // The key text says "path" while the field says file name; existing stored values are
        // found only under the key as written here.
        PHOTOS_ORIGINAL_FILE_NAME_FIX_DATE = mRxPrefs.getString("photos_original_path_fix_date");
        PHOTOS_IDENTICAL_FILES_EXTENSION_FIX_DATE = mRxPrefs.getString("photos_identical_extension_fix_date");
        PHOTOS_THUMBNAIL_SIZE_FIX_DATE = mRxPrefs.getString("photos_thumbnail_size_fix_date");
        // Unlike the other fix markers, which are Strings, this one is a Long, and it is read with
        // the library's default until written.
        PHOTOS_THUMBNAIL_SIZE_ACTUAL_FIX_DATE = mRxPrefs.getLong("photos_thumbnail_size_actual_fix_date");
        PHOTOS_ORPHANS_FILES_FIX_VERSION = mRxPrefs.getString("photos_orphans_file_fix_version");

        FILES_SHOW_WELCOME_CARD = mRxPrefs.getBoolean("files_show_welcome_cards", true);
        FILES_SHOW_TUTORIAL = mRxPrefs.getBoolean("files_show_tutorial", true);
        FILES_DISPLAY_DELETE_ORIGINAL_DIALOG = mRxPrefs.getBoolean("files_display_delete_original_dialog", true);
        FILES_DELETE_ORIGINAL = mRxPrefs.getBoolean("files_delete_original", false);

        NOTES_SHOW_WELCOME_CARD = mRxPrefs.getBoolean("notes_show_welcome_cards", true);
        // Notes are sorted by LAST_UPDATE in ASC order until another choice is stored.
        NOTES_SORT_OPTION = mRxPrefs.getEnum("note_sort_option", NoteUtils.SortOption.LAST_UPDATE, NoteUtils.SortOption.class);
        NOTES_SORT_ORDER = mRxPrefs.getEnum("note_sort_order", NoteUtils.SortOrder.ASC, NoteUtils.SortOrder.class);
        NOTES_MIGRATION_RESTORE_OLD_NOTES = mRxPrefs.getBoolean("notes_migration_restore_old_notes", false);

        PASSWORDS_SHOW_WELCOME_CARD = mRxPrefs.getBoolean("passwords_show_welcome_cards", true);
        PASSWORDS_MIGRATION_RESTORE_OLD_PASSWORDS = mRxPrefs.getBoolean("passwords_migration_restore_old_passwords",false);

        // This key and the next are upper case, unlike the other keys; the key must be kept
        // exactly as written to find stored values.
        FIRST_ITEM_ADDED_FOR_EMAIL_REMINDER = mRxPrefs.getBoolean("FIRST_ITEM_ADDED_FOR_EMAIL_REMINDER", false);

        DEBUG_OPTION_TREAT_EVERY_ITEM_AS_FIRST = mRxPrefs.getBoolean("DEBUG_OPTION_TREAT_EVERY_ITEM_AS_FIRST", false);

        // Reads 1 until another number is written under "cipher_migration_version".
        VAULT_CIPHER_MIGRATION_VERSION =  mRxPrefs.getInteger("cipher_migration_version", 1);
    }

    /**
     * Lazily creates the instance on the first call and returns that same object on every later
     * call.
     */
    public static VaultPrefs getInstance() {
        if (null == mInstance) {
            mInstance = new VaultPrefs();
        }

        return mInstance;
    }

    /**
     * Converts a list of photo entities to and from a JSON string with Gson, so the list can be
     * kept in a single String-backed preference. It is a non-static inner class, so creating one
     * needs a VaultPrefs instance.
     */
    class PhotosPreferenceConverter implements Preference.Converter<ArrayList<PhotoEntity>> {

        @Override
        public ArrayList<PhotoEntity> deserialize(String serialized) {
            // The TypeToken keeps the generic element type at run time; with the raw ArrayList
            // class, Gson would fill the list with maps instead of PhotoEntity objects.
            Type photoEntityArrayListType = new TypeToken<ArrayList<PhotoEntity>>() {
            }.getType();
            return new Gson().fromJson(serialized, photoEntityArrayListType);
        }

        @Override
        public String serialize(ArrayList<PhotoEntity> arrayList) {
            // The same list type is passed to toJson so the output follows the declared element
            // type and deserialize can read it back.
            Type listType = new TypeToken<ArrayList<PhotoEntity>>() {
            }.getType();
            return new Gson().toJson(arrayList, listType);
        }
    }
}
