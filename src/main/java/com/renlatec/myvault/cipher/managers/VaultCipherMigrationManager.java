/*
 * Keeps the current cipher migration and the migration version persisted in VaultPrefs. init loads
 * the stored version. setMigration accepts a migration only when that version lies within the
 * migration's from and to versions, then stores the to-version and keeps the migration. Both
 * lookup methods delegate to the kept migration and return null until one has been set.
 */
package com.renlatec.myvault.cipher.managers;

import com.renlatec.myvault.cipher.model.VaultCipherMigration;
import com.renlatec.myvault.preferences.VaultPrefs;

public class VaultCipherMigrationManager {

    private static VaultCipherMigrationManager sInstance;
    private VaultCipherMigration currentMigration;
    /**
     * Stays 0 unless init has loaded the stored value.
     */
    private int version;

    private VaultCipherMigrationManager() {

    }

    public static VaultCipherMigrationManager getInstance() {
        if (sInstance == null) {
            synchronized (VaultCipherMigrationManager.class) {
                if (sInstance == null) {
                    sInstance = new VaultCipherMigrationManager();
                }
            }
        }

        return sInstance;
    }

    public void init() {
        version = VaultPrefs.getInstance().VAULT_CIPHER_MIGRATION_VERSION.get();
    }

    public void setMigration(VaultCipherMigration cipherMigration) throws Exception {
        // The range is inclusive: a migration from 1 to 2 accepts a stored version of 1 or 2, so
        // applying it again after it has already been applied still succeeds.
        if (version < cipherMigration.getFromVersion() || version > cipherMigration.getToVersion()) {
            throw new Exception("Version number is lower or higher than migration number");
        }
        currentMigration = cipherMigration;
        version = cipherMigration.getToVersion();
        // Persisted so the next init starts from the to-version.
        VaultPrefs.getInstance().VAULT_CIPHER_MIGRATION_VERSION.set(cipherMigration.getToVersion());
    }

    public String getMigrationTransformation(String transformation, int mode) {
        if (currentMigration != null) {
            return currentMigration.getMigrationTransformation(transformation, mode);
        } else {
            return null;
        }
    }

    public String getCipherTransformation(String transformation, boolean isFile) {
        if (currentMigration != null) {
            return currentMigration.getCipherTransformation(transformation, isFile);
        } else {
            return null;
        }
    }
}
