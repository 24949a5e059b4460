/*
 * Names the fix codes that identify each migration step and maps every code except NONE to the
 * string resource shown while that step runs.
 */
package com.renlatec.myvault.migration;

import com.renlatec.myvault.R;

import java.util.HashMap;

public class MigrationUtils {

    /**
     * Filled by double-brace initialization, which creates an anonymous HashMap subclass. FC1 and
     * FC3 to FC6 share one message, and a lookup for NONE returns null.
     */
    public static HashMap<MigrationFixCode, Integer> migrationFixMessage = new HashMap<MigrationFixCode, Integer>() {{
        put(MigrationFixCode.FC1, R.string.myvault_photos_migration);
        put(MigrationFixCode.FC2, R.string.myvault_syncing_gallery_thumbnails);
        put(MigrationFixCode.FC3, R.string.myvault_photos_migration);
        put(MigrationFixCode.FC4, R.string.myvault_photos_migration);
        put(MigrationFixCode.FC5, R.string.myvault_photos_migration);
        put(MigrationFixCode.FC6, R.string.myvault_photos_migration);
        put(MigrationFixCode.FC7, R.string.myvault_passwords_migration);
        put(MigrationFixCode.FC8, R.string.myvault_contacts_migration);
        put(MigrationFixCode.FC9, R.string.myvault_notes_migration);
        put(MigrationFixCode.FC10, R.string.myvault_contacts_fix_phone_email_types);
    }};

    public enum MigrationFixCode {
        NONE,
        FC1,
        FC2,
        FC3,
        FC4,
        FC5,
        FC6,
        FC7,
        FC8,
        FC9,
        FC10
    }

}
