/*
 * Reverses a Caesar-style shift over a fixed 64-character alphabet, with the shift amount taken
 * from the sum of the key's character codes modulo the alphabet length.
 */
package com.renlatec.old.utils.crypto;

public class SecurityCenterCryptoUtil {

    private static final String ALPHABET
            = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ1234567890+/";
    private static final int ALPHABET_LENGHT = ALPHABET.length();

    public static String legacyCodeDeCipherKey(String cipherText, String key) {
        int shiftfactor;
        int cipherLength;
        String plainText;
        int charIndex;
        int shrChar;

        shiftfactor = shiftKeyGenerator(key);
        cipherLength = cipherText.length();
        plainText = "";

        for (int i = 0; i < cipherLength; i++) {
            charIndex = ALPHABET.indexOf(cipherText.charAt(i));
            // Java's % keeps the sign of the dividend, so a negative result is wrapped up by one
            // alphabet length; e.g. key "ab" gives shift 195 % 64 = 3, and 'a' (index 0) becomes
            // -3 + 64 = 61, the character '0'.
            shrChar = ((charIndex - shiftfactor) % (ALPHABET_LENGHT)) ;
            if (shrChar < 0) {
                shrChar = shrChar + ALPHABET_LENGHT;
            }

            plainText = plainText + ALPHABET.charAt(shrChar);
        }
        // Every result ends with "=" and a newline, whatever the input.
        plainText += "=\n";

        return plainText;
    }


    private static int shiftKeyGenerator(final String key) {
        int shiftFactor = 0;
        char[] chars = key.toCharArray();
        for (char c : chars) {
            shiftFactor += c;
        }
        shiftFactor %= ALPHABET_LENGHT;
        return shiftFactor;
    }

}
