/*
 * Maps each kind of background vault job to a fixed integer ID. The tasks pass this ID to
 * VaultRunnable, and the executor handlers use it as the key for cancelling and querying.
 */
package com.renlatec.myvault.threading;

import java.util.HashMap;

public class VaultInterruptedTaskUtils {
    public enum VaultTasks {
        IMPORT_PHOTOS,
        DELETE_PHOTOS,
        UNHIDE_PHOTOS,
        EXPORT_PHOTOS,
        IMPORT_CONTACTS,
        IMPORT_CONTACTS_FULL_DETAILS,
        DELETE_CONTACTS,
        EXPORT_CONTACTS,
        EXPORT_CONTACTS_TO_PHONE_BOOK,
        IMPORT_FILES,
        DELETE_FILES,
        UNHIDE_FILES,
        EXPORT_FILES,
        DELETE_NOTES,
        EXPORT_NOTES,
        EXPORT_PASSWORDS
    }

    /**
     * IDs are grouped by area in thousands: photos 1000s, contacts 2000s, files 3000s, notes 4000s
     * and passwords 5000. Every enum constant has an entry.
     */
    public static HashMap<VaultTasks, Integer> vaultTasksIDs = new HashMap<VaultTasks, Integer>() {{
        put(VaultTasks.IMPORT_PHOTOS, 1000);
        put(VaultTasks.DELETE_PHOTOS, 1001);
        put(VaultTasks.UNHIDE_PHOTOS, 1002);
        put(VaultTasks.EXPORT_PHOTOS, 1003);
        put(VaultTasks.IMPORT_CONTACTS, 2000);
        put(VaultTasks.IMPORT_CONTACTS_FULL_DETAILS, 2001);
        put(VaultTasks.DELETE_CONTACTS, 2002);
        put(VaultTasks.EXPORT_CONTACTS, 2003);
        put(VaultTasks.EXPORT_CONTACTS_TO_PHONE_BOOK, 2004);
        put(VaultTasks.IMPORT_FILES, 3000);
        put(VaultTasks.DELETE_FILES, 3001);
        put(VaultTasks.UNHIDE_FILES, 3002);
        put(VaultTasks.EXPORT_FILES, 3003);
        put(VaultTasks.DELETE_NOTES, 4000);
        put(VaultTasks.EXPORT_NOTES, 4001);
        put(VaultTasks.EXPORT_PASSWORDS, 5000);
    }};

    /**
     * The map value is unboxed, so a constant without an entry would throw NullPointerException.
     */
    public static int getTaskID(VaultTasks task) {
        return vaultTasksIDs.get(task);
    }
}
