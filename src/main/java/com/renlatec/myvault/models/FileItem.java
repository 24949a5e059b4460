package com.renlatec.myvault.models;

import com.renlatec.myvault.roomDB.Entity.FileEntity;

/**
 * List row for one hidden file.
 */
public class FileItem extends VaultListItem {

    private FileEntity fileEntity;
    private boolean isPinned;

    public FileEntity getFileEntity() {
        return fileEntity;
    }

    public void setFileEntity(FileEntity fileEntity) {
        this.fileEntity = fileEntity;
    }

    public boolean isPinned() {
        return isPinned;
    }

    public void setPinned(boolean pinned) {
        isPinned = pinned;
    }

    @Override
    public int getType() {
        return TYPE_ITEM;
    }
}
