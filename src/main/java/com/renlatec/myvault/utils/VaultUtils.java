/*
 * Shared vault constants: a tag name, a delay value of 300, and enums listing item actions and
 * content modules.
 */
package com.renlatec.myvault.utils;

public class VaultUtils {

    public static final String TAG_NAME = "MyVault";
    public static final Long DELAY_TIME_BEFORE_FINISH = 300L;

    public enum Action {
        NONE,
        DELETE,
        UN_HIDE,
        IMPORT_FULL_DETAILS,
        IMPORT,
        EXPORT,
        SHARE
    }

    public enum Module {
        PHOTOS,
        CONTACTS,
        NOTES,
        FILES,
        PASSWORDS
    }
}
