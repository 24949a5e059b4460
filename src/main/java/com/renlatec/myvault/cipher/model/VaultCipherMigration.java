/*
 * Describes one cipher format step from fromVersion to toVersion. getMigrationTransformation fills
 * in a missing stored transformation according to the mode, and subclasses map the legacy marker
 * to real transformations and name the one used for encryption.
 */
package com.renlatec.myvault.cipher.model;

import android.text.TextUtils;

import com.renlatec.myvault.cipher.utils.CipherMigrationUtils;

import javax.crypto.Cipher;

public abstract class VaultCipherMigration {

  int fromVersion;
  int toVersion;

  protected VaultCipherMigration(int from, int to) {
    fromVersion = from;
    toVersion = to;
  }

  public int getFromVersion() {
    return fromVersion;
  }

  public int getToVersion() {
    return toVersion;
  }

  /**
   * For null or empty input, decrypt gets the legacy ECB marker and encrypt gets the subclass
   * choice; other modes return the value as given.
   */
  public String getMigrationTransformation(String transformation, int mode) {
    if (TextUtils.isEmpty(transformation)) {
      switch (mode) {
        case Cipher.DECRYPT_MODE:
          transformation = CipherMigrationUtils.OLD_ECB_TRANSFORMATION;
          break;
        case Cipher.ENCRYPT_MODE:
          transformation = getEncryptTransformation();
          break;
      }
    }
    return transformation;
  }

  public abstract String getCipherTransformation(String transformation, boolean isFile);

  public abstract String getEncryptTransformation();
}
