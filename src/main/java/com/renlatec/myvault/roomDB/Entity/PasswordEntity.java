package com.renlatec.myvault.roomDB.Entity;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

import com.renlatec.myvault.roomDB.TablesUtil;
import com.renlatec.myvault.roomDB.TypeConverters.CustomField;

import java.util.ArrayList;

/**
 * A saved login. Custom fields are stored as a JSON list and are never null on a new entity.
 * Passwords order by title, ignoring case.
 */
@Entity(tableName = TablesUtil.PasswordsTable.TABLE_NAME)
public class PasswordEntity implements Comparable<PasswordEntity> {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = TablesUtil.ID)
    private long id;

    @ColumnInfo(name = TablesUtil.OLD_DB_ID)
    private String oldDBID;

    @ColumnInfo(name = TablesUtil.PasswordsTable.TITLE)
    private String title;

    @ColumnInfo(name = TablesUtil.PasswordsTable.USERNAME)
    private String userName;

    @ColumnInfo(name = TablesUtil.PasswordsTable.PASSWORD)
    private String password;

    @ColumnInfo(name = TablesUtil.PasswordsTable.WEB_URL)
    private String webUrl;

    @ColumnInfo(name = TablesUtil.PasswordsTable.CUSTOM_FIELDS)
    private ArrayList<CustomField> customFields = new ArrayList<>();

    @ColumnInfo(name = TablesUtil.PasswordsTable.RECENTLY_USED_TIMESTAMP)
    private long recentlyUsedTimestamp;

    @ColumnInfo(name = TablesUtil.CIPHER_TRANSFORMATION)
    private String cipherTransformation;

    public PasswordEntity() {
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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    public ArrayList<CustomField> getCustomFields() {
        return customFields;
    }

    public void setCustomFields(ArrayList<CustomField> customFields) {
        this.customFields = customFields;
    }

    public long getRecentlyUsedTimestamp() {
        return recentlyUsedTimestamp;
    }

    public void setRecentlyUsedTimestamp(long recentlyUsedTimestamp) {
        this.recentlyUsedTimestamp = recentlyUsedTimestamp;
    }

    public String getCipherTransformation() {
        return cipherTransformation;
    }

    public void setCipherTransformation(String cipherTransformation) {
        this.cipherTransformation = cipherTransformation;
    }

    @Override
    public int compareTo(@NonNull PasswordEntity password) {
        String first = title == null ? "" : title;
        String second = password.title == null ? "" : password.title;
        return first.compareToIgnoreCase(second);
    }
}
