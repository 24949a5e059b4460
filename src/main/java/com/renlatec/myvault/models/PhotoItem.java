/*
 * Wraps one stored photo entity as a list row, with a pinned flag, a position value and a
 * Thumbnail that tracks decryption and creation of its preview. The class also acts as a
 * Comparator that puts pinned photos ahead of unpinned ones.
 */
package com.renlatec.myvault.models;

import com.renlatec.myvault.roomDB.Entity.PhotoEntity;

import java.util.Comparator;

public class PhotoItem extends VaultListItem implements Comparator<PhotoItem> {

    private PhotoEntity photoEntity;
    private boolean isPinned;

    private int currentPosition;

    /**
     * Each item starts with its own Thumbnail in the waiting states, so getThumbnail does not
     * return null unless setThumbnail(null) is called.
     */
    private Thumbnail thumbnail = new Thumbnail();

    public PhotoEntity getPhotoEntity() {
        return photoEntity;
    }

    public void setPhotoEntity(PhotoEntity photo) {
        photoEntity = photo;
    }

    public boolean isPinned() {
        return isPinned;
    }

    public void setPinned(boolean pinned) {
        isPinned = pinned;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public Thumbnail getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Thumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }

    @Override

    public int compare(PhotoItem o1, PhotoItem o2) {
        // Uses only the two arguments, never this item's fields. With o1 pinned and o2 not,
        // Boolean.compare(false, true) gives -1, so o1 sorts first; equal pin flags, or differing
        // types, give 0.
        if (o1.getType() == o2.getType())
            return Boolean.compare(o2.isPinned(), o1.isPinned());
        return 0;
    }

    @Override
    public int getType() {
        return TYPE_ITEM;
    }

}
