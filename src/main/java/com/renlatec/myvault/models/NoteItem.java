/*
 * Wraps one stored note entity as a list row; getType returns TYPE_ITEM, so a note is never shown
 * as a header row.
 */
package com.renlatec.myvault.models;

import com.renlatec.myvault.roomDB.Entity.NoteEntity;

public class NoteItem extends VaultListItem {

    private NoteEntity noteEntity;

    public NoteEntity getNoteEntity() {
        return noteEntity;
    }

    public void setNoteEntity(NoteEntity noteEntity) {
        this.noteEntity = noteEntity;
    }

    @Override
    public int getType() {
        return TYPE_ITEM;
    }
}
