package com.renlatec.myvault.roomDB.Entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.renlatec.myvault.roomDB.TablesUtil;

/**
 * A private note. Notes order by title, then description; two notes with the same title and
 * description compare as equal (NotesManager reads a non-zero result as "changed").
 */
@Entity(tableName = TablesUtil.NotesTable.TABLE_NAME)
public class NoteEntity implements Comparable<NoteEntity>, Cloneable {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = TablesUtil.ID)
    private long id;

    @ColumnInfo(name = TablesUtil.OLD_DB_ID)
    private String oldDBID;

    @ColumnInfo(name = TablesUtil.NotesTable.TITLE)
    private String title;

    @ColumnInfo(name = TablesUtil.NotesTable.DESCRIPTION)
    private String description;

    @ColumnInfo(name = TablesUtil.TIMESTAMP)
    private long timestamp;

    @ColumnInfo(name = TablesUtil.NotesTable.UPDATE_TIMESTAMP)
    private long updateTimestamp;

    @ColumnInfo(name = TablesUtil.CIPHER_TRANSFORMATION)
    private String cipherTransformation;

    public NoteEntity() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOldDBID() {
        return oldDBID;
    }

    public void setOldDBID(String oldDBID) {
        this.oldDBID = oldDBID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getUpdateTimestamp() {
        return updateTimestamp;
    }

    public void setUpdateTimestamp(long updateTimestamp) {
        this.updateTimestamp = updateTimestamp;
    }

    public String getCipherTransformation() {
        return cipherTransformation;
    }

    public void setCipherTransformation(String cipherTransformation) {
        this.cipherTransformation = cipherTransformation;
    }

    @Override
    public int compareTo(@NonNull NoteEntity note) {
        int compareInt = nonNull(title).compareToIgnoreCase(nonNull(note.title));
        if (compareInt == 0) {
            compareInt = nonNull(title).compareTo(nonNull(note.title));
        }
        if (compareInt == 0) {
            compareInt = nonNull(description).compareTo(nonNull(note.description));
        }
        return compareInt;
    }

    /**
     * A field-by-field copy, kept by the editor to tell whether the user changed the note.
     */
    @Override
    public NoteEntity clone() {
        try {
            return (NoteEntity) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }

    private static String nonNull(String value) {
        return value == null ? "" : value;
    }
}
