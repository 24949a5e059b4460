package com.renlatec.securitycenter.managers;

import android.annotation.SuppressLint;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.util.Base64;

import androidx.annotation.NonNull;

import com.f2prateek.rx.preferences2.Preference;
import com.lambdaworks.crypto.SCryptUtil;
import com.renlatec.common.util.DebugLevelManager;
import com.renlatec.common.util.log.LoggingUtils;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.old.utils.crypto.SecurityCenterCryptoUtil;
import com.renlatec.securitycenter.preferences.SecurityCenterPrefs;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Arrays;
import java.util.Locale;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

@SuppressLint("LongLogTag")
public class CryptoManager {

    private static final String TAG = "CryptoManager";

    private static final byte[] BIOMETRIC_DERIVED_PASSWORD_INITIAL_PAYLOAD = new byte[32];

    private static CryptoManager sInstance;
    public static final int AES_256_KEY_LENGTH = 256 / 8;

    private static final int SCRYPT_N = 2048;
    private static final int SCRYPT_R = 64;
    private static final int SCRYPT_P = 1;

    private static final String BIOMETRIC_KEYSTORE_NAME = "BIOMETRIC_KEYSTORE";
    private static final String AES_SINGLE_BLOCK_ALGORITHM_NAME = "AES/ECB/NoPadding";
    private static final String BIOMETRIC_KEY_ALGORITHM = "AES";
    private static final String BIOMETRIC_KEY_BLOCK_MODE = "ECB";
    private static final String BIOMETRIC_KEY_ENCRYPTION_PADDING = "NoPadding";
    private static final String ANDROID_KEYSTORE = "AndroidKeyStore";

    private byte[] mBiometricDerivedPassword;
    private CharSequence mUserLockString; // R (when plaintext)
    private SecurityCenterPrefs mPrefs = SecurityCenterPrefs.instance();

    public static synchronized CryptoManager instance() {
        if (sInstance == null) {
            sInstance = new CryptoManager();
        }
        return sInstance;
    }

    public CharSequence getLockStringInRAM() {
        return mUserLockString;
    }

    /**
     * NOTE: the lock string itself is kept in RAM only. Normally, this code assumes this is set.
     * Setting it also runs the upgrades that need the lock string.
     */
    public void setLockStringInRAM(final CharSequence userLockString) {
        MPRLog.debugLogSensitive(TAG, "setLockStringInRAM() called with: userLockString = [" + userLockString + "]");
        MPRLog.d(TAG, "CryptoManager: setLockStringInRAM: userLockString length " + userLockString.length());
        mUserLockString = userLockString;
        upgradeMasterKeyEncryptionFromLegacyCode(); //Must be first in the subsequence.
        updateBiometricPasswordIfNeeded();
        updateLockHash();
    }

    public void changeLockSetting(CharSequence newLockString, int lockType) {
        MPRLog.debugLogSensitive(TAG, "changeLockSetting() called with: newLock = [" + newLockString + "]");
        MPRLog.d(TAG, "CryptoManager: changeLockSetting: newLock length " + newLockString.length() + " lockType " + lockType);
        updateBiometricPasswordIfNeeded();
        byte[] plainKey = retrieveP();
        saveNewPassword(newLockString);
        encryptAndStoreK(plainKey);
        mPrefs.LEGACY_SELECTED_LOCK_TYPE.set(lockType);
    }

    public boolean isLockSet() {
        return mPrefs.LOCK_STRING_LEGACY_HASH_SHA1.isSet() || mPrefs.LOCK_STRING_HASH_SCRYPT.isSet();
    }

    public boolean isEncryptionKeySet() {
        return mPrefs.USER_ENCRYPTION_KEY.isSet() || mPrefs.LEGACY_ENCRYPTION_DECRYPTION_CIPHER_KEY.isSet();
    }

    /**
     * Generates a totally new 'P' based on random number generator,
     * saves the new lock string and immediately encrypts and stores 'P' with it.
     * @param newLock the new lock string
     */
    public void createNewP(CharSequence newLock) {
        MPRLog.debugLogSensitive(TAG, "createNewP() called with: newLock = [" + newLock + "]");
        MPRLog.d(TAG, "CryptoManager: createNewP: newLock length " + newLock.length());
        SecureRandom rnd = new SecureRandom();
        byte[] bytes = new byte[AES_256_KEY_LENGTH];
        rnd.nextBytes(bytes);

        final String someBase64Key = LoggingUtils.bytesToHex(bytes);
        MPRLog.debugLogSensitive(TAG, "CryptoManager: createNewP: generated key: " + someBase64Key);
        MPRLog.d(TAG, "CryptoManager: createNewP: generated key length " + bytes.length);
        saveNewPassword(newLock);
        encryptAndStoreK(bytes);
    }

    /**
     * retrieves 'P', the real key.
     * The stored 'k' is decrypted with the lock string in RAM if it is set, otherwise the second stored 'k'
     * is decrypted with mBiometricDerivedPassword.
     * Returns null if neither is available.
     */
    public byte[] retrieveP() {
        MPRLog.d(TAG, "retrieveP() called");
        byte[] out;
        byte[] largerPasswordStorage = retrieveBase64Pref(mPrefs.USER_ENCRYPTION_KEY);
        byte[] biometricPassword = getLockStringBytes();
        if (largerPasswordStorage != null && biometricPassword != null) {
            // largerPasswordStorage is encrypted P, biometricPassword is the R
            out = encryptDecryptPrivateKey(largerPasswordStorage, biometricPassword, CypherMode.Decrypt);
        } else {
            // largerPasswordStorage is the second encrypted P. This is only used when the lock string is missing.
            // mBiometricDerivedPassword is the derived biometricPassword
            largerPasswordStorage = retrieveBase64Pref(mPrefs.USER_ENCRYPTION_KEY_2);
            biometricPassword = mBiometricDerivedPassword;
            if (largerPasswordStorage != null && biometricPassword != null) {
                out = encryptDecryptPrivateKey(largerPasswordStorage, biometricPassword, CypherMode.Decrypt);
            } else {
                out = null;
            }
        }
        return out;
    }

    /**
     * Encrypts the plain key 'P' with the lock string in RAM and stores the result as the encrypted key.
     */
    public void encryptAndStoreK(byte[] plain) {
        MPRLog.debugLogSensitive(TAG, "encryptAndStoreK() called with: plain = [" + LoggingUtils.bytesToHex(plain) + "]");
        MPRLog.d(TAG, "CryptoManager: encryptAndStoreK: plain length " + plain.length);
        // plain is 'P'
        // This makes 'k' from P with the R key and stores it.
        byte[] k = encryptDecryptPrivateKey(plain, getLockStringBytes(), CypherMode.Encrypt);
        storeBase64Pref(k, mPrefs.USER_ENCRYPTION_KEY);
    }

    public void storeKayAndPasswordDirectly(String newKay, CharSequence newPassword) {
        MPRLog.debugLogSensitive(TAG, "storeKayAndPasswordDirectly() called with: newKay = [" + newKay + "], newPassword = [" + newPassword + "]");
        MPRLog.d(TAG, "CryptoManager: storeKayAndPasswordDirectly: newKay length " + newKay.length() + " newPassword length " + newPassword.length());
        saveNewPassword(newPassword);
        byte[] decodedKay = Base64.decode(newKay, Base64.DEFAULT);
        byte[] decryptedKayPlainP = encryptDecryptPrivateKey(decodedKay, getLockStringBytes(), CypherMode.Decrypt);
        byte[] plainP = Base64.decode(decryptedKayPlainP, Base64.DEFAULT);
        encryptAndStoreK(plainP);
        if (DebugLevelManager.instance().isDebugBuild()) {
            MPRLog.d(TAG, "CryptoManager: storeKayAndPasswordDirectly: decodedKay: " + LoggingUtils.bytesToHex(decodedKay));
            MPRLog.debugLogSensitive(TAG, "CryptoManager: storeKayAndPasswordDirectly: decryptedKay: " + LoggingUtils.bytesToHex(decryptedKayPlainP));
            MPRLog.debugLogSensitive(TAG, "CryptoManager: storeKayAndPasswordDirectly: plainP: " + LoggingUtils.bytesToHex(plainP));
        }
    }

    public boolean generateNewBiometricKey() {
        MPRLog.d(TAG, "generateNewBiometricKey() called");
        final String keystoreName = ANDROID_KEYSTORE;
        try {
            KeyStore keyStore = KeyStore.getInstance(keystoreName);
            keyStore.load(null);

            KeyGenerator keyGenerator = KeyGenerator
                    .getInstance(KeyProperties.KEY_ALGORITHM_AES, keystoreName);
            keyGenerator.init(new KeyGenParameterSpec.Builder(
                    BIOMETRIC_KEYSTORE_NAME,
                    KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                    .setBlockModes(BIOMETRIC_KEY_BLOCK_MODE)
                    .setUserAuthenticationRequired(true)
                    .setEncryptionPaddings(BIOMETRIC_KEY_ENCRYPTION_PADDING)
                    .setRandomizedEncryptionRequired(false)
                    .build());
            keyGenerator.generateKey();
            return true;
        } catch (Exception e) {
            MPRLog.e(TAG, "generateNewBiometricKey: " + e);
            e.printStackTrace();
            return false;
        }
    }

    public Cipher getCurrentBiometricCipher() {
        MPRLog.d(TAG, "getCurrentBiometricCipher() called");
        try {
            try {
                return loadCipher();
            } catch (KeyPermanentlyInvalidatedException e) {
                MPRLog.i(TAG, "getCurrentBiometricCipher: " + e);
                // This catch/fallback is to protect users from crashing when the keystore is invalidated.
                // This can happen when someone adds/removes fingers on the phone, you have to redo the fingerprint
                // to use.
                // Regenerate the key.
                if (generateNewBiometricKey()) {
                    mPrefs.BIOMETRIC_KEYSTORE_INVALIDATED.set(true);
                    // Load cipher again
                    return loadCipher();
                } else {
                    //if we cant generate a key disable biometrics
                    BiometricLockTypeManager.instance().setBiometricState(false);
                }
            }
        } catch (Exception e) {
            MPRLog.e(TAG, "getCurrentBiometricCipher", e);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * After fingerprint authentication occurs, call this to store the mBiometricDerivedPassword, which requires creating or
     * updating a new 'k' in preferences, encrypted with the mBiometricDerivedPassword.
     */
    public void onNewBiometricCipherAuthenticated(Cipher fingerprintCipher) {
        MPRLog.d(TAG, "onNewBiometricCipherAuthenticated() called with: cipher = [" + fingerprintCipher + "]");
        byte[] biometricPassword = deriveBiometricPassword(fingerprintCipher);
        onNewBiometricCipherAuthenticated(biometricPassword);
    }

    public void onNewBiometricCipherAuthenticated(byte[] biometricPassword) {
        MPRLog.debugLogSensitive(TAG, "onNewBiometricCipherAuthenticated() called with: biometricPassword = [" + biometricPassword + "]");
        MPRLog.d(TAG, "CryptoManager: onNewBiometricCipherAuthenticated: biometricPassword length " + biometricPassword.length);
        byte[] plainK = retrieveP();
        setBiometricPassword(biometricPassword);
        byte[] k = encryptDecryptPrivateKey(plainK, mBiometricDerivedPassword, CypherMode.Encrypt);
        storeBase64Pref(k, mPrefs.USER_ENCRYPTION_KEY_2);
        mPrefs.BIOMETRIC_KEYSTORE_INVALIDATED.set(false);
    }

    public void storePendingBiometricPassword(Cipher cipher) {
        storeBase64Pref(deriveBiometricPassword(cipher), mPrefs.PENDING_BIOMETRIC_PASSWORD);
    }

    public void setBiometricPassword(byte[] biometricPassword) {
        mBiometricDerivedPassword = biometricPassword;
    }

    /**
     * Derives the mBiometricDerivedPassword from the authenticated fingerprint cipher and keeps it in RAM.
     */
    public void setBiometricPassword(Cipher fingerprintCipher) {
        setBiometricPassword(deriveBiometricPassword(fingerprintCipher));
    }

    public byte[] deriveBiometricPassword(Cipher fingerprintCipher) {
        MPRLog.d(TAG, "deriveBiometricPassword() called with: cipher = [" + fingerprintCipher + "]");
        try {
            byte[] biometricPassword = fingerprintCipher.doFinal(BIOMETRIC_DERIVED_PASSWORD_INITIAL_PAYLOAD); // this is the mBiometricDerivedPassword
            MPRLog.debugLogSensitive(TAG, "CryptoManager: deriveBiometricPassword: mBiometricDerivedPassword = " + LoggingUtils.bytesToHex(biometricPassword));
            return biometricPassword;
        } catch (BadPaddingException | IllegalBlockSizeException e) {
            MPRLog.e(TAG, "onNewBiometricCipherAuthenticated: " + e);
            e.printStackTrace();
            throw  new RuntimeException(e);
        }
    }

    private void updateBiometricPasswordIfNeeded() {
        final byte[] pendingBiometricPassword = retrieveBase64Pref(mPrefs.PENDING_BIOMETRIC_PASSWORD);
        if (pendingBiometricPassword != null) {
            onNewBiometricCipherAuthenticated(pendingBiometricPassword);
            mPrefs.PENDING_BIOMETRIC_PASSWORD.delete();
        }
    }

    // Loads the cipher
    private Cipher loadCipher() throws NoSuchPaddingException, NoSuchAlgorithmException, KeyStoreException, CertificateException, IOException, UnrecoverableKeyException, InvalidKeyException {
        Cipher cipher = Cipher.getInstance(AES_SINGLE_BLOCK_ALGORITHM_NAME);
        final String keystoreName = ANDROID_KEYSTORE;
        KeyStore keystore = KeyStore.getInstance(keystoreName);
        keystore.load(null);
        SecretKey fingerPrintKey = (SecretKey) keystore.getKey(BIOMETRIC_KEYSTORE_NAME, null);
        cipher.init(Cipher.ENCRYPT_MODE, fingerPrintKey);
        return cipher;
    }

    /**
     * NOTE: this should only be called from a place where the UI has a correct lock key.
     * After the user has chosen a password, and the password is verified, this method should be called.
     * This sets the password in RAM and stores its hash.
     */
    private void saveNewPassword(CharSequence newLockString) {
        MPRLog.debugLogSensitive(TAG, "saveNewPassword() called with: newPassword = [" + newLockString + "]");
        MPRLog.d(TAG, "CryptoManager: saveNewPassword: newPassword length " + newLockString.length());
        setLockStringInRAM(newLockString);
        // This makes password hash from newPassword
        generatePasswordHash(newLockString.toString());
    }

    private byte[] retrieveBase64Pref(Preference<String> pref) {
        String base64String = pref.get();
        if (base64String.isEmpty()) {
            return null;
        }
        return Base64.decode(base64String, Base64.DEFAULT);
    }

    private void storeBase64Pref(byte[] data, Preference<String> pref) {
        if (data == null) {
            pref.set("");
        } else {
            String base64String = Base64.encodeToString(data, Base64.DEFAULT);
            pref.set(base64String);
        }

    }

    /**
     * Takes a key data or other data and encrypts it with a password
     *
     * @param privateKey  the data to be encrypted
     * @param passBytes   the password in bytes
     * @param whichCipher if we are encrypting or decrypting
     * @return the encrypted or decrypted output
     */
    private byte[] encryptDecryptPrivateKey(@NonNull final byte[] privateKey, @NonNull final byte[] passBytes, final CypherMode whichCipher) {
        // Pad or truncate to always be exactly 256 bits long...
        byte[] passPaddedBytes = Arrays.copyOf(passBytes, AES_256_KEY_LENGTH); // zero-padded
        byte[] aesResult = aesEncryptDecryptSingleBlock(privateKey, passPaddedBytes, whichCipher);
        if (DebugLevelManager.instance().isDebugBuild()) {
            MPRLog.debugLogSensitive(TAG, "CryptoManager: encryptDecryptPrivateKey: passBytes: " + LoggingUtils.bytesToHex(passBytes));
            MPRLog.debugLogSensitive(TAG, "CryptoManager: encryptDecryptPrivateKey: passPaddedBytes: " + LoggingUtils.bytesToHex(passPaddedBytes));
            MPRLog.debugLogSensitive(TAG, "CryptoManager: encryptDecryptPrivateKey: privateKey: " + LoggingUtils.bytesToHex(privateKey));
            MPRLog.debugLogSensitive(TAG, "CryptoManager: encryptDecryptPrivateKey: aesResult: " + LoggingUtils.bytesToHex(aesResult));
        }
        return aesResult;
    }

    private byte[] aesEncryptDecryptSingleBlock(@NonNull final byte[] plain, @NonNull final byte[] aesKey, final CypherMode mode) {
        if (DebugLevelManager.instance().isDebugBuild()) {
            MPRLog.debugLogSensitive(TAG, "aesEncryptDecryptSingleBlock() called with: mode = [" + mode + "]");
            MPRLog.debugLogSensitive(TAG, "CryptoManager: aesEncryptDecryptSingleBlock: input: " + LoggingUtils.bytesToHex(plain));
            MPRLog.debugLogSensitive(TAG, "CryptoManager: aesEncryptDecryptSingleBlock: key: " + LoggingUtils.bytesToHex(aesKey));
        }
        try {
            final int cipherMode = mode == CypherMode.Encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            SecretKey sk = new SecretKeySpec(aesKey, BIOMETRIC_KEY_ALGORITHM);
            Cipher cipher = Cipher.getInstance(AES_SINGLE_BLOCK_ALGORITHM_NAME);
            cipher.init(cipherMode, sk);
            return cipher.doFinal(plain);
        } catch (Exception ex) {
            MPRLog.e(TAG, "encryptDecryptPrivateKey: " + ex);
            ex.printStackTrace();
            throw new RuntimeException();
        }
    }

    private byte[] getLockStringBytes() {
        final CharSequence rawUserLockString = getLockStringInRAM();
        byte[] userPasswordBytes = rawUserLockString == null ? null : rawUserLockString.toString().getBytes();
        return userPasswordBytes;
    }

    /**
     * This function modifies preferences by removing the legacy key preference LEGACY_ENCRYPTION_DECRYPTION_CIPHER_KEY.
     * This does this only if there is still this preference.
     * This retrieves the legacy thing in preferences, then
     * decrypts this text with legacy crypto code, then
     * decodes it from Base64, then
     * encrypts the real one and stores it in USER_ENCRYPTION_KEY.
     * <p>
     * Note that lockstring in RAM MUST be set to decrypt that.
     */
    private void upgradeMasterKeyEncryptionFromLegacyCode() {
        MPRLog.d(TAG, "upgradeMasterKeyEncryptionFromLegacyCode() called");
        // Note that this migration code depends on setLockStringInRAM
        // This moves the key in this preference to another place under a new scheme.
        final Preference<String> preference = mPrefs.LEGACY_ENCRYPTION_DECRYPTION_CIPHER_KEY;
        String oldStoredString = preference.get();
        MPRLog.debugLogSensitive(TAG, "upgradeMasterKeyEncryptionFromLegacyCode: old stored 'k': " + oldStoredString);
        if (oldStoredString.isEmpty()) {
            // do nothing, because already upgraded.
            return;
        }
        MPRLog.d(TAG, "CryptoManager: upgradeMasterKeyEncryptionFromLegacyCode: old preference exists, upgrading");

        // This re-gets the raw 'k' byte64, now deciphered
        final String oldK = SecurityCenterCryptoUtil.legacyCodeDeCipherKey(oldStoredString, getLockStringInRAM().toString());

        MPRLog.debugLogSensitive(TAG, "CryptoManager: upgradeMasterKeyEncryptionFromLegacyCode: old deciphered 'k': " + oldK);
        // decoding from Base64 string to raw bytes
        byte[] kbytesDecodedBase64 = Base64.decode(oldK, Base64.DEFAULT);
        MPRLog.debugLogSensitive(TAG, "CryptoManager: upgradeMasterKeyEncryptionFromLegacyCode: old deciphered and decoded  'k' (P): " + LoggingUtils.bytesToHex(kbytesDecodedBase64));
        encryptAndStoreK(kbytesDecodedBase64);
        // Now the legacy preference in question is deleted.
        preference.delete();
    }

    /**
     * This is only used now for legacy migration.
     * ORIGINAL DOC: Returns a SHA1 String for the given plaintext String. This is used for password storage.
     *
     * @return SHA1 String hash or null if SHA1 isn't supported on the device
     */
    public static String legacyCodeSHA1(String str) {
        MPRLog.debugLogSensitive(TAG, "legacyCodeSHA1() called with: str = [" + str + "]");
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(str.getBytes("UTF-8"));
            byte[] hash = digest.digest();
            BigInteger bigInt = new BigInteger(1, hash);
            String hex = String.format((Locale) null, "%0" + (hash.length * 2) + "x", bigInt).toLowerCase();
            return hex.toString().substring(0, 32);
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            return null;
        }
    }

    private void generatePasswordHash(String userLockString) {
        MPRLog.debugLogSensitive(TAG, "generatePasswordHash() called with: password = [" + userLockString + "]");
        MPRLog.d(TAG, "CryptoManager: generatePasswordHash: password length " + userLockString.length());
        String hash = SCryptUtil.scrypt(userLockString, SCRYPT_N, SCRYPT_R, SCRYPT_P);
        MPRLog.debugLogSensitive(TAG, "CryptoManager: generatePasswordHash: hash=" + hash);
        mPrefs.LOCK_STRING_HASH_SCRYPT.set(hash);
    }

    private void updateLockHash() {
        if (mPrefs.LOCK_STRING_LEGACY_HASH_SHA1.isSet()) {
            MPRLog.d(TAG, "CryptoManager: updateLockHash: upgrading from SHA1 to Scrypt");
            generatePasswordHash(mUserLockString.toString());
            mPrefs.LOCK_STRING_LEGACY_HASH_SHA1.delete();
        }
    }

    /**
     * This verifies the password.
     * This is public so that places can check if a "password" is valid before being used to decrypt 'k'
     */
    public boolean verifyPassword(String userLockString) {
        MPRLog.debugLogSensitive(TAG, "verifyPassword() called with: password = [" + userLockString + "]");
        MPRLog.d(TAG, "CryptoManager: verifyPassword: password length " + userLockString.length());
        String storedScrypt = mPrefs.LOCK_STRING_HASH_SCRYPT.get();
        MPRLog.debugLogSensitive(TAG, "CryptoManager: verifyPassword: storedHash=" + storedScrypt);
        if (!storedScrypt.isEmpty()) {
            return SCryptUtil.check(userLockString, storedScrypt);
        }
        String storedSHA1 = mPrefs.LOCK_STRING_LEGACY_HASH_SHA1.get();
        if (storedSHA1.isEmpty()) {
            throw new IllegalStateException("No lock is set!");
        }

        return storedSHA1.equals(legacyCodeSHA1(userLockString));
    }

    private CryptoManager() {
        Arrays.fill(BIOMETRIC_DERIVED_PASSWORD_INITIAL_PAYLOAD, (byte) 0);
    }

    public enum CypherMode {
        Encrypt,
        Decrypt
    }
}
