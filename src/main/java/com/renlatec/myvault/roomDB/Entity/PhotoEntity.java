package com.renlatec.myvault.roomDB.Entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.renlatec.myvault.roomDB.TablesUtil;

/**
 * A hidden photo or video: path and thumbnailPath point at the encrypted copies, originalPath at
 * the file it was hidden from.
 */
@Entity(tableName = TablesUtil.PhotosTable.TABLE_NAME)
public class PhotoEntity {

    /**
     * Stored by ordinal (FileTypeConverter), so the order of the constants must not change.
     */
    public enum MediaType {IMAGE, VIDEO}

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = TablesUtil.ID)
    private long id;

    @ColumnInfo(name = TablesUtil.SOURCE_ID)
    private long sourceID;

    @ColumnInfo(name = TablesUtil.OLD_DB_ID)
    private String oldDBID;

    @ColumnInfo(name = TablesUtil.TIMESTAMP)
    private long timestamp;

    @ColumnInfo(name = TablesUtil.PhotosTable.ORIGINAL_PATH)
    private String originalPath;

    @ColumnInfo(name = TablesUtil.PhotosTable.PATH)
    private String path;

    @ColumnInfo(name = TablesUtil.PhotosTable.THUMBNAIL_PATH)
    private String thumbnailPath;

    @NonNull
    @ColumnInfo(name = TablesUtil.PhotosTable.TYPE)
    private MediaType mediaType = MediaType.IMAGE;

    @ColumnInfo(name = TablesUtil.PhotosTable.PINNED_TIMESTAMP)
    private long pinnedTimestamp;

    @ColumnInfo(name = TablesUtil.PhotosTable.MIME_TYPE_EXTENSION)
    private String mimeTypeExtension;

    @ColumnInfo(name = TablesUtil.CIPHER_TRANSFORMATION)
    private String cipherTransformation;

    public PhotoEntity() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSourceID() {
        return sourceID;
    }

    public void setSourceID(long sourceID) {
        this.sourceID = sourceID;
    }

    public String getOldDBID() {
        return oldDBID;
    }

    public void setOldDBID(String oldDBID) {
        this.oldDBID = oldDBID;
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

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    @NonNull
    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(@NonNull MediaType mediaType) {
        this.mediaType = mediaType;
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

    public String getCipherTransformation() {
        return cipherTransformation;
    }

    public void setCipherTransformation(String cipherTransformation) {
        this.cipherTransformation = cipherTransformation;
    }
}
