/*
 * Encrypts and decrypts vault data: single strings stored as Base64, lists of custom fields, and
 * whole files or byte streams. The transformation for each key comes from
 * VaultCipherMigrationManager. The constructor of this singleton loads the stored migration
 * version and applies the ECB-to-CBC migration, logging any failure. For the CBC transformation, a
 * random 16-byte IV is generated on encryption and written in front of the ciphertext, and on
 * decryption it is read back from the front. Other transformations use no IV. String methods log
 * errors and return null, while stream and file methods pass exceptions to the caller.
 */
package com.renlatec.myvault.cipher.managers;

import android.text.TextUtils;
import android.util.Base64;

import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.cipher.model.VaultCipher;
import com.renlatec.myvault.cipher.utils.CipherMigrationUtils;
import com.renlatec.myvault.roomDB.TypeConverters.CustomField;
import com.renlatec.securitycenter.managers.CryptoManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.crypto.Cipher;

public class VaultCipherManager {

    /**
     * Singleton shared with other callers; every transformation choice is delegated to it.
     */
    private VaultCipherMigrationManager mCipherMigrationHelper;
    private static volatile VaultCipherManager sInstance;

    /**
     * AES block size in bytes, which is also the length of the IV prefix on CBC data.
     */
    private static final int RANDOM_IV_LENGTH = 16;

    private VaultCipherManager() {
        mCipherMigrationHelper = VaultCipherMigrationManager.getInstance();
        // init must run before setMigration, which checks the version that init loads.
        mCipherMigrationHelper.init();
        try {
            // If the stored version is outside the migration's range, this is only logged and the
            // helper keeps no migration, so its lookups return null.
            mCipherMigrationHelper.setMigration(CipherMigrationUtils.Migration_ECB_TO_CBC);
        } catch (Exception e) {
            MPRLog.e("MyVault", "VaultCipherManager: VaultCipherManager(): ", e);
        }
    }

    /**
     * Double-checked locking; the volatile field ensures other threads see a fully constructed
     * instance.
     */
    public static VaultCipherManager getInstance() {
        if (sInstance == null) {
            synchronized (VaultCipherManager.class) {
                if (sInstance == null) {
                    sInstance = new VaultCipherManager();
                }
            }
        }

        return sInstance;
    }

    /*********************************************************************************************
     * Convert custom fields to normal fields.
     * @param encryptedCustomFields
     * @return ArrayList[CustomField] fields
     */
    public ArrayList<CustomField> decryptCustomFields(ArrayList<CustomField> encryptedCustomFields, String secureSpaceFilesKey) {
        ArrayList<CustomField> arrayList = new ArrayList<>();

        if (encryptedCustomFields != null) {
            for (CustomField customField : encryptedCustomFields) {
                // An empty name becomes "" rather than the null that decryptField returns for
                // empty input. A name that fails to decrypt becomes null, and values are decrypted
                // unconditionally.
                String fieldName = (!TextUtils.isEmpty(customField.getFieldName()) ? decryptField(customField.getFieldName(), secureSpaceFilesKey) : "");

                CustomField tempCustomField = new CustomField();
                tempCustomField.setFieldName(fieldName);
                tempCustomField.setFieldValue(decryptField(customField.getFieldValue(), secureSpaceFilesKey));
                arrayList.add(tempCustomField);
            }
        }
        return arrayList;
    }

    /*********************************************************************************************
     * Decrypt string based on token key and return that string
     * @param field
     * @return field
     */
    public String decryptField(String field, String secretFileKey) {
        // Null or empty input returns null, the same result as any failure below.
        if (TextUtils.isEmpty(field)) {
            return null;
        }

        try {
            byte[] fieldBytes = Base64.decode(field, Base64.DEFAULT);

            // false selects the transformation for fields, true the one for files.
            String cipherTransformation = mCipherMigrationHelper.getCipherTransformation(secretFileKey, false);
            VaultCipher cipher;
            ByteBuffer buffer = ByteBuffer.wrap(fieldBytes);

            // In CBC data the first 16 bytes are the IV and the rest is ciphertext, e.g. 48
            // decoded bytes split into 16 + 32. Fewer than 16 bytes makes buffer.get throw, which
            // is caught and returns null.
            if (isNeedVector(cipherTransformation)) {
                byte[] iv = new byte[RANDOM_IV_LENGTH];
                buffer.get(iv);

                cipher = new VaultCipher(cipherTransformation, Cipher.DECRYPT_MODE, iv);
            } else {
                cipher = new VaultCipher(cipherTransformation, Cipher.DECRYPT_MODE);
            }

            byte[] dataBytes = new byte[buffer.remaining()];
            buffer.get(dataBytes);

            byte[] decryptedBytes = cipher.doFinal(dataBytes);

            // Uses the platform default charset, matching field.getBytes() in encryptField.
            return new String(decryptedBytes);
        } catch (Exception e) {
            MPRLog.e("MyVault", "VaultCipherManager: decryptField(): ", e);
        }
        return null;
    }

    public void decryptFile(String originalFilePath, String filePathToSave, String secretFileKey) throws Exception {
        // Both streams are closed even if decrypt throws; the output file may then hold partial
        // data.
        try (FileInputStream in = new FileInputStream(originalFilePath);
             FileOutputStream out = new FileOutputStream(filePathToSave)) {
            decrypt(in, out, secretFileKey);
        }
    }

    /**
     * The whole plaintext is held in memory.
     */
    public byte[] decryptFileCreateByteArray(String originalFilePath, String secretFileKey) throws Exception {
        try (FileInputStream fileInputStream = new FileInputStream(originalFilePath)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            decrypt(fileInputStream, out, secretFileKey);
            return out.toByteArray();
        }
    }

    private void decrypt(InputStream in, OutputStream out, String secretFilesKey) throws Exception {
        MPRLog.d("MyVault", "VaultCipherManager: decrypt(): transformation = " + secretFilesKey);
        String cipherTransformation = mCipherMigrationHelper.getCipherTransformation(secretFilesKey, true);
        MPRLog.d("MyVault", "VaultCipherManager: decrypt(): cipher transformation = " + cipherTransformation);

        VaultCipher cipher;

        if (isNeedVector(cipherTransformation)) {
            // Reads the IV from the start of the stream, leaving the stream at the first
            // ciphertext byte for cipher.decrypt.
            byte[] iv = readIV(in);
            cipher = new VaultCipher(cipherTransformation, Cipher.DECRYPT_MODE, iv);
        } else {
            cipher = new VaultCipher(cipherTransformation, Cipher.DECRYPT_MODE);
        }
        cipher.decrypt(in, out);
    }

    /*********************************************************************************************
     * Encrypt custom fields, skipping those whose name could not be encrypted.
     * @param customFields
     * @return ArrayList[CustomField] fields
     */
    public ArrayList<CustomField> encryptCustomFields(ArrayList<CustomField> customFields, String secretFileKey) {
        ArrayList<CustomField> arrayList = new ArrayList<>();

        if (customFields != null) {
            for (CustomField customField : customFields) {
                // Both are encrypted before the check; an entry whose name is empty or failed to
                // encrypt is dropped, while a null value is kept.
                String fieldName = encryptField(customField.getFieldName(), secretFileKey);
                String fieldValue = encryptField(customField.getFieldValue(), secretFileKey);

                if (!TextUtils.isEmpty(fieldName)) {
                    CustomField tempCustomField = new CustomField();
                    tempCustomField.setFieldName(fieldName);
                    tempCustomField.setFieldValue(fieldValue);

                    arrayList.add(tempCustomField);
                }
            }
        }
        return arrayList;
    }

    /*********************************************************************************************
     * Encrypt string based on token key and return that string
     * @param field
     * @return field
     */
    public String encryptField(String field, String secretFileKey)  {
        if (TextUtils.isEmpty(field)) {
            return null;
        }

        try {
            // An empty array marks "no IV" for the framing step below.
            byte[] iv = new byte[0];
            String cipherTransformation = mCipherMigrationHelper.getCipherTransformation(secretFileKey, false);

            VaultCipher cipher;

            if (isNeedVector(cipherTransformation)) {
                iv = getSecureRandomIV();

                cipher = new VaultCipher(cipherTransformation, Cipher.ENCRYPT_MODE, iv);
            }  else {
                cipher = new VaultCipher(cipherTransformation, Cipher.ENCRYPT_MODE);
            }

            byte[] encryptedBytes = cipher.doFinal(field.getBytes());

            ByteBuffer buffer;
            // The layout is IV plus ciphertext for CBC and ciphertext alone otherwise, as
            // decryptField expects. For example, a 16-byte IV and 32 bytes of ciphertext give 48
            // bytes before Base64.
            if (iv.length > 0) {
                buffer = ByteBuffer.allocate(iv.length + encryptedBytes.length);
                buffer.put(iv);
            } else {
                buffer = ByteBuffer.allocate(encryptedBytes.length);
            }

            buffer.put(encryptedBytes);

            // DEFAULT flags add line breaks, which decode with DEFAULT in decryptField accepts.
            return Base64.encodeToString(buffer.array(), Base64.DEFAULT);
        } catch (Exception e) {
            MPRLog.e("MyVault", "VaultCipherManager: encryptField(): ", e);
        }

        return null;
    }

    public void encryptByteArray(byte[] byteArray, File filePathToSave, String secretFileKey) throws Exception{
        encrypt(new ByteArrayInputStream(byteArray), new FileOutputStream(filePathToSave), secretFileKey);
    }

    public void encryptFile(String originalFilePath, File filePathToSave, String secretFileKey) throws Exception {
        try (FileInputStream in = new FileInputStream(originalFilePath);
             FileOutputStream out = new FileOutputStream(filePathToSave)) {
            encrypt(in, out, secretFileKey);
        }
    }

    private void encrypt(InputStream in, OutputStream out, String secretFilesKey) throws Exception {
        MPRLog.d("MyVault", "VaultCipherManager: encrypt(): transformation = " + secretFilesKey);
        String cipherTransformation = mCipherMigrationHelper.getCipherTransformation(secretFilesKey, true);
        MPRLog.d("MyVault", "VaultCipherManager: encrypt(): cipher transformation = " + cipherTransformation);

        if (isNeedVector(cipherTransformation)) {
            byte[] secureRandomIV = getSecureRandomIV();
            VaultCipher vaultCipher = new VaultCipher(cipherTransformation,
                    Cipher.ENCRYPT_MODE, secureRandomIV);

            // The IV is written unencrypted ahead of the ciphertext, so readIV finds it first when
            // decrypting.
            out.write(secureRandomIV);

            vaultCipher.encrypt(in, out);
        } else if (cipherTransformation.equals("AES/ECB/NoPadding")) {
            new VaultCipher(cipherTransformation, Cipher.ENCRYPT_MODE).oldCipherEncryption(in, out);
        } else {
            new VaultCipher(cipherTransformation, Cipher.ENCRYPT_MODE).encrypt(in, out);
        }
    }

    private byte[] getSecureRandomIV() {
        // A fresh IV on each call means equal plaintexts produce different ciphertexts.
        SecureRandom rand = new SecureRandom();
        byte[] iv = new byte[RANDOM_IV_LENGTH];
        rand.nextBytes(iv);
        return iv;
    }

    private byte[] readIV(InputStream in) throws IOException {
        byte[] iv = new byte[RANDOM_IV_LENGTH];
        // Fails only when the stream is already at its end, meaning no IV is present.
        if (in.read(iv, 0, RANDOM_IV_LENGTH) == -1) {
            throw new IOException("Missing IV");
        }
        return iv;
    }

    /*********************************************************************************************
     * Check if user password is already set
     *
     */
    public boolean isKeyAvailable() {
        // True whenever CryptoManager returns a non-null value.
        return CryptoManager.instance().retrieveP() != null;
    }

    private boolean isNeedVector(String cipherTransformation) {
        // Only this exact string gets an IV; every other transformation, including ECB, runs
        // without one.
        return cipherTransformation.equals("AES/CBC/PKCS5Padding");
    }

    /**
     * Returns null when the helper holds no migration.
     */
    public String getMigrationTransformation(String fileKey, int mode) {
        return mCipherMigrationHelper.getMigrationTransformation(fileKey, mode);
    }
}
