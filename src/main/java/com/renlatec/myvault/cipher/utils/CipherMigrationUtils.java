/*
 * Defines the legacy ECB marker and the version 1 to 2 migration. Data carrying the marker
 * decrypts with AES/ECB, and new data encrypts with AES/CBC/PKCS5Padding.
 */
package com.renlatec.myvault.cipher.utils;

import com.renlatec.myvault.cipher.model.VaultCipher;
import com.renlatec.myvault.cipher.model.VaultCipherMigration;

public class CipherMigrationUtils {

  public static final String OLD_ECB_TRANSFORMATION = "OLD_ECB_TRANSFORMATION";

  public static VaultCipherMigration Migration_ECB_TO_CBC =
      new VaultCipherMigration(1, 2) {

        @Override
        public String getCipherTransformation(String transformation, boolean isFile) {
          // transformation must be non-null here. Files get NoPadding and other data gets
          // PKCS5Padding; any other value passes through unchanged.
          if (transformation.equals(OLD_ECB_TRANSFORMATION)) {
            if (isFile) {
              transformation = VaultCipher.AES_ECB_NO_PADDING;
            } else {
              transformation = VaultCipher.AES_ECB_WITH_PADDING;
            }
          }
          return transformation;
        }

        @Override
        public String getEncryptTransformation() {
          return VaultCipher.AES_CBC_WITH_PADDING;
        }
      };
}
