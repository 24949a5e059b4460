/*
 * Collects the analytics event and property names used across the vault modules and builds
 * paid-feature analytics data. Each Event name begins with one of the Module strings, for example
 * "hide_photos" in "hide_photos_view_photo". Each add...PaidFeatureAnalytics helper reads the
 * current value of one module's count from VaultPaidFeatureDBHelper and hands the bundle, the
 * Module key and that count to SubscriptionAnalyticsUtils.addFeatureAnalyticsData, returning its
 * result.
 */
package com.renlatec.myvault.utils;

import android.os.Bundle;

import com.renlatec.common.analytics.model.Event;
import com.renlatec.common.analytics.model.Property;
import com.renlatec.common.subscription.utils.SubscriptionAnalyticsUtils;
import com.renlatec.myvault.models.VaultPaidFeatureDBHelper;

public class VaultAnalyticsUtils {

    /**
     * Action names shared with the password events: "manage_passwords" joined by an underscore to
     * REVEAL_PASSWORD or COPY_TO_CLIPBOARD here gives the names of the matching Event constants
     * below.
     */
    public class EventData {
        public static final String REVEAL_PASSWORD = "reveal_password";
        public static final String COPY_TO_CLIPBOARD = "copy_to_clipboard";
        public static final String LOGIN = "login";
    }


    /**
     * Module keys passed to addFeatureAnalyticsData; every one except EXPORT_DATA has a helper
     * below, and each string is also the prefix of its module's event names.
     */
    public class Module {


        public static final String HIDE_PHOTOS = "hide_photos";
        public static final String HIDE_CONTACTS = "hide_contacts";
        public static final String MANAGE_PASSWORDS = "manage_passwords";
        public static final String HIDE_FILES = "hide_files";
        public static final String HIDE_NOTES = "hide_notes";
        public static final String EXPORT_DATA = "export_data";

    }


    /**
     * Video events sit under the hide_photos prefix with the photo events, so both media kinds are
     * reported under one module name.
     */
    public static final Event VIEW_PHOTO = new Event("hide_photos_view_photo");
    public static final Event TAKE_PHOTO = new Event("hide_photos_take_photo");
    public static final Event SHARE_PHOTO = new Event("hide_photos_share_photo");
    public static final Event IMPORT_PHOTOS = new Event("hide_photos_import");
    public static final Event AMOUNT_PHOTOS_IN_VAULT = new Event("hide_photos_amount_in_vault");
    public static final Event VIEW_VIDEO = new Event("hide_photos_view_video");
    public static final Event SHARE_VIDEO = new Event("hide_photos_share_video");
    public static final Event TAKE_VIDEO = new Event("hide_photos_take_video");
    /**
     * Property names start with an underscore and carry no module prefix, unlike event names; each
     * module with an AMOUNT_..._IN_VAULT event also has a quantity property.
     */
    public static final Property PROPERTY_PHOTOS_QUANTITY = new Property("_photos_quantity");


    public static final Event VIEW_CONTACT = new Event("hide_contacts_view_contact");
    public static final Event SHARE_CONTACT = new Event("hide_contacts_share_contact");
    public static final Event EMAIL_CONTACT = new Event("hide_contacts_email_contact");
    public static final Event CALL_CONTACT = new Event("hide_contacts_call_contact");
    public static final Event AMOUNT_CONTACTS_IN_VAULT = new Event("hide_contacts_amount_in_vault");
    public static final Event ADD_CONTACT = new Event("hide_contacts_add_contact");
    public static final Event IMPORT_CONTACTS = new Event("hide_contacts_import");
    public static final Property PROPERTY_CONTACTS_QUANTITY = new Property("_contacts_quantity");

    public static final Event SHARE_FILE = new Event("hide_files_share_file");
    public static final Event IMPORT_FILES = new Event("hide_files_import");
    public static final Event AMOUNT_FILES_IN_VAULT = new Event("hide_files_amount_in_vault");
    public static final Property PROPERTY_FILES_QUANTITY = new Property("_files_quantity");

    public static final Event VIEW_NOTE = new Event("hide_notes_view_note");
    public static final Event SHARE_NOTE = new Event("hide_notes_share_note");
    public static final Event ADD_NOTE = new Event("hide_notes_add_note");
    public static final Event AMOUNT_NOTES_IN_VAULT = new Event("hide_notes_amount_in_vault");
    public static final Property PROPERTY_NOTES_QUANTITY = new Property("_notes_quantity");

    public static final Event REVEAL_PASSWORD = new Event("manage_passwords_reveal_password");
    public static final Event COPY_TO_CLIPBOARD = new Event("manage_passwords_copy_to_clipboard");
    public static final Event AUTO_FILL = new Event("manage_passwords_auto_fill");
    public static final Event SHARE_PASSWORD = new Event("manage_passwords_share_password");
    public static final Event CONSUME_PASSWORD = new Event("manage_passwords_consume");

    /**
     * Export events use the export_data prefix; only the start event carries a _click suffix.
     */
    public static final Event START_EXPORTING_DATA = new Event("export_data_start_click");
    public static final Event DONE_EXPORTING = new Event("export_data_done");
    public static final Event EXPORTING_IN_BACKGROUND = new Event("export_data_in_background");
    public static final Event EXPORTING_STOP = new Event("export_data_stop");


    /**
     * The count comes from getValue() at call time, so the bundle carries whatever value the count
     * object holds at that moment; the other four helpers differ only in module key and count.
     */
    public static Bundle addContactsPaidFeatureAnalytics(Bundle bundle) {
        return SubscriptionAnalyticsUtils.addFeatureAnalyticsData(bundle, Module.HIDE_CONTACTS,
                VaultPaidFeatureDBHelper.getContactsCount().getValue());
    }

    public static Bundle addPhotosPaidFeatureAnalytics(Bundle bundle) {
        return SubscriptionAnalyticsUtils.addFeatureAnalyticsData(bundle, Module.HIDE_PHOTOS,
                VaultPaidFeatureDBHelper.getPhotosCount().getValue());
    }

    public static Bundle addPasswordsPaidFeatureAnalytics(Bundle bundle) {
        return SubscriptionAnalyticsUtils.addFeatureAnalyticsData(bundle, Module.MANAGE_PASSWORDS,
                VaultPaidFeatureDBHelper.getPasswordsCount().getValue());
    }

    public static Bundle addNotesPaidFeatureAnalytics(Bundle bundle) {
        return SubscriptionAnalyticsUtils.addFeatureAnalyticsData(bundle, Module.HIDE_NOTES,
                VaultPaidFeatureDBHelper.getNotesCount().getValue());
    }

    public static Bundle addFilesPaidFeatureAnalytics(Bundle bundle) {
        return SubscriptionAnalyticsUtils.addFeatureAnalyticsData(bundle, Module.HIDE_FILES,
                VaultPaidFeatureDBHelper.getFilesCount().getValue());
    }

}
