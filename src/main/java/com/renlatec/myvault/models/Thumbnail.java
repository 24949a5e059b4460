/*
 * Tracks the preview of one photo through two separate steps, decrypting the file bytes and
 * creating the thumbnail. Each step has its own state enum with a waiting value, an ERROR value
 * and a done value, so a failure in one step can be told apart from a failure in the other. A new
 * Thumbnail starts waiting in both steps.
 */
package com.renlatec.myvault.models;

public class Thumbnail {

    public enum ThumbnailDecryptState{
        WAITTING_FOR_DECRYPT,
        DECRYPTED,
        ERROR
    }
    public enum ThumbnailCreationState {
        WAITTING_FOR_CREATION,
        CREATED,
        ERROR;
    }

    /**
     * Stays null until setDecryptFileBytes is called; the getter returns the same array, not a
     * copy.
     */
    private byte[] decryptFileBytes;
    private ThumbnailDecryptState thumbnailDecryptState = ThumbnailDecryptState.WAITTING_FOR_DECRYPT;
    private ThumbnailCreationState thumbnailCreationState = ThumbnailCreationState.WAITTING_FOR_CREATION;

    public ThumbnailDecryptState getThumbnailDecryptState() {
        return thumbnailDecryptState;
    }

    public void setThumbnailDecryptState(ThumbnailDecryptState thumbnailDecryptState) {
        this.thumbnailDecryptState = thumbnailDecryptState;
    }

    public byte[] getDecryptFileBytes() {
        return decryptFileBytes;
    }

    public void setDecryptFileBytes(byte[] decryptFileBytes) {
        this.decryptFileBytes = decryptFileBytes;
    }

    public ThumbnailCreationState getThumbnailCreationState() {
        return thumbnailCreationState;
    }

    public void setThumbnailCreationState(ThumbnailCreationState thumbnailCreationState) {
        this.thumbnailCreationState = thumbnailCreationState;
    }
}
