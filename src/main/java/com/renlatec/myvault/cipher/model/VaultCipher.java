/*
 * Streams data through one javax.crypto Cipher, which a constructor creates and initialises with a
 * key from CryptoManager. encrypt and decrypt pipe whole streams through the cipher,
 * oldCipherEncryption seals fixed 4096-byte chunks with separate doFinal calls, and doFinal
 * handles one array. The mode set at construction fixes the direction for every later call.
 */
package com.renlatec.myvault.cipher.model;

import com.renlatec.securitycenter.managers.CryptoManager;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class VaultCipher {

  public static final String AES_ECB_NO_PADDING = "AES/ECB/NoPadding";
  public static final String AES_ECB_WITH_PADDING = "AES/ECB/PKCS5Padding";
  public static final String AES_CBC_WITH_PADDING = "AES/CBC/PKCS5Padding";
  private static final int BUFFER_SIZE = 4096;
  private Cipher mCipher;

  /**
   * AES in CBC mode needs a 16-byte IV here, or init throws.
   */
  public VaultCipher(String transformation, int opMode, byte[] ivBytes) throws Exception {
    SecretKeySpec secretKey = buildSecretKey(transformation);
    mCipher = Cipher.getInstance(transformation);
    mCipher.init(opMode, secretKey, new IvParameterSpec(ivBytes));
  }

  public VaultCipher(String transformation, int opMode) throws Exception {
    SecretKeySpec secretKey = buildSecretKey(transformation);
    mCipher = Cipher.getInstance(transformation);
    mCipher.init(opMode, secretKey);
  }

  private SecretKeySpec buildSecretKey(String transformation) {
    byte[] keyBytes = CryptoManager.instance().retrieveP();
    return new SecretKeySpec(keyBytes, 0, keyBytes.length, transformation);
  }

  /**
   * Closes both streams, the output first; closing the CipherInputStream also closes is.
   */
  public void decrypt(InputStream is, OutputStream deOutputStream) throws Exception {
    byte[] buffer = new byte[BUFFER_SIZE];
    CipherInputStream cipherInputStream = new CipherInputStream(is, mCipher);
    int read = 0;
    while ((read = cipherInputStream.read(buffer)) != -1) {
      deOutputStream.write(buffer, 0, read);
    }

    deOutputStream.flush();
    deOutputStream.close();
    cipherInputStream.close();
  }

  /**
   * close() runs the cipher's final step and writes the last padded block, so the output is
   * incomplete without it.
   */
  public void encrypt(InputStream is, OutputStream eOutputStream) throws Exception {
    int read = 0;
    byte[] buffer = new byte[BUFFER_SIZE];
    CipherOutputStream cipherOutputStream = new CipherOutputStream(eOutputStream, mCipher);
    while ((read = is.read(buffer)) != -1) {
      cipherOutputStream.write(buffer, 0, read);
    }
    cipherOutputStream.close();
    is.close();
  }

  /**
   * Example: 5000 input bytes give one full chunk, then 904 bytes zero-filled to 4096, so 8192
   * bytes are written. Empty input writes nothing, and is stays open.
   */
  public void oldCipherEncryption(InputStream is, OutputStream outputStream) throws Exception {
    byte[] buffer = new byte[BUFFER_SIZE];
    // Legacy format: each full buffer is encrypted as its own block sequence
    int read;
    while ((read = is.read(buffer)) != -1) {
      int n;
      // A read may return fewer bytes than asked, so keep reading until the chunk is full or the
      // stream ends.
      while (read < BUFFER_SIZE && (n = is.read(buffer, read, BUFFER_SIZE - read)) != -1) {
        read += n;
      }
      // NoPadding needs whole blocks: clear stale bytes instead of cutting the last buffer short
      Arrays.fill(buffer, read, BUFFER_SIZE, (byte) 0);
      outputStream.write(mCipher.doFinal(buffer));
    }
    outputStream.close();
  }

  public byte[] doFinal(byte[] input) throws Exception {
    return mCipher.doFinal(input);
  }
}
