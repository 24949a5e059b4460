package com.renlatec.old.mypermissions.utils;

import android.util.Base64;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESencrp {
    private static final String ALGO = "AES";
    public static String encrypt(String data,byte []keys) throws Exception {
        Key key = generateKey(keys);
        Cipher c = Cipher.getInstance(ALGO);
        c.init(Cipher.ENCRYPT_MODE, key);
        return Base64.encodeToString(c.doFinal(data.getBytes()), Base64.DEFAULT);
    }

    public static String decrypt(String encryptedData,byte []keys) throws Exception {
        Key key = generateKey(keys);
        Cipher c = Cipher.getInstance(ALGO);
        c.init(Cipher.DECRYPT_MODE, key);
        byte[] decodedValue = Base64.decode(encryptedData, Base64.DEFAULT);
        byte[] decryptedVal = c.doFinal(decodedValue);
        return new String(decryptedVal);
    }

    private static Key generateKey(byte[] userKey) throws Exception {
        Key key = new SecretKeySpec(userKey, ALGO);
        return key;
    }

}
