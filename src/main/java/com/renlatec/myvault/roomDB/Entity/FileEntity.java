package com.renlatec.myvault.roomDB.Entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.renlatec.myvault.roomDB.TablesUtil;

/**
 * A hidden file: path points at the encrypted copy, originalPath at the file it was hidden from.
 */
@Entity(tableName = TablesUtil.FilesTable.TABLE_NAME)
public class FileEntity {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = TablesUtil.ID)
    private long id;

    @ColumnInfo(name = TablesUtil.TIMESTAMP)
    private long timestamp;

    @ColumnInfo(name = TablesUtil.FilesTable.ORIGINAL_PATH)
    private String originalPath;

    @ColumnInfo(name = TablesUtil.FilesTable.PATH)
    private String path;

    @ColumnInfo(name = TablesUtil.FilesTable.PINNED_TIMESTAMP)
    private long pinnedTimestamp;

    @ColumnInfo(name = TablesUtil.FilesTable.MIME_TYPE_EXTENSION)
    private String mimeTypeExtension;

    @ColumnInfo(name = TablesUtil.FilesTable.FILE_NAME)
    private String fileName;

    @ColumnInfo(name = TablesUtil.CIPHER_TRANSFORMATION)
    private String cipherTransformation;

    public FileEntity() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getOriginalPath() {
        return originalPath;
    }

    public void setOriginalPath(String originalPath) {
        this.originalPath = originalPath;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getPinnedTimestamp() {
        return pinnedTimestamp;
    }

    public void setPinnedTimestamp(long pinnedTimestamp) {
        this.pinnedTimestamp = pinnedTimestamp;
    }

    public String getMimeTypeExtension() {
        return mimeTypeExtension;
    }

    public void setMimeTypeExtension(String mimeTypeExtension) {
        this.mimeTypeExtension = mimeTypeExtension;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getCipherTransformation() {
        return cipherTransformation;
    }

    public void setCipherTransformation(String cipherTransformation) {
        this.cipherTransformation = cipherTransformation;
    }
}
