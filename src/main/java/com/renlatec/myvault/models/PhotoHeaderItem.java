package com.renlatec.myvault.models;

/**
 * Date or "pinned" header row of the photos grid. A header marked with a decryption error is kept
 * in the list but not shown.
 */
public class PhotoHeaderItem extends HeaderItem {

    private boolean decryptionError;

    public boolean isDecryptionError() {
        return decryptionError;
    }

    public void setDecryptionError(boolean decryptionError) {
        this.decryptionError = decryptionError;
    }
}
