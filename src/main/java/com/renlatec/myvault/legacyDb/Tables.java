/*
 * Gives the table and column names of the legacy database. Each nested class holds one table's
 * TABLE_NAME and its columns, and through CommonColumn every table also gets BaseColumns' _id and
 * a timestamp column.
 */
package com.renlatec.myvault.legacyDb;

import android.provider.BaseColumns;

public final class Tables {

    /**
     * _ID is "_id". LegacyDatabaseManager declares it TEXT PRIMARY KEY, which, unlike INTEGER
     * PRIMARY KEY, is not an alias for SQLite's rowid.
     */
    public interface CommonColumn extends BaseColumns {
        String COLUMN_TIMESTAMP = "timestamp";
    }

    public static class AlbumTable implements CommonColumn{

        /**
         * Each TABLE_NAME must equal the literal used in the matching CREATE TABLE statement.
         */
        public static final String TABLE_NAME = "album";
        public static final String COLUMN_NAME = "name";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_PREVIEW = "preview_image";
    }

    public static class FileTable implements CommonColumn{

        public static final String TABLE_NAME = "files";
        public static final String COLUMN_FILE_NAME = "name";
        public static final String COLUMN_ALBUM_ID = "album_id";
        public static final String COLUMN_TYPE = "type";
        public static final String COLUMN_PATH = "path";
        /**
         * This exact string is the column name stored in existing database files, so it must stay
         * as written.
         */
        public static final String COLUMN_ORIGINAL_PATH = "orifinal_path";
        public static final String COLUMN_PREVIEW = "preview_path";
        public static final String COLUMN_STATUS = "status";
        public static final String COLUMN_DELETE_AFTER_ENC = "del_after_enc";

    }

    public static class NotesTable implements CommonColumn{
        public static final String TABLE_NAME = "notes";
        public static final String COLUMN_NOTES_TITLE = "title";
        public static final String COLUMN_NOTES_DESCRIPTION = "description";
    }

    public static class PasswordTable implements CommonColumn{
        public static final String TABLE_NAME = "passwords";
        public static final String COLUMN_PASSWORD_TITLE = "title";
        public static final String COLUMN_PASSWORD_USERNAME = "username";
        public static final String COLUMN_PASSWORD = "password";
        public static final String COLUMN_PASSWORD_WEBSITE = "website";
        /**
         * Same column name as in contacts; here it is an INTEGER with no default, while contacts
         * defaults to 0.
         */
        public static final String COLUMN_PASSWORD_IS_FAVORITE ="is_favorite";
    }

    public static class ContactTable implements CommonColumn {
        public static final String TABLE_NAME = "contacts";
        public static final String COLUMN_CONTACT_F_NAME = "f_name";
        public static final String COLUMN_CONTACT_L_NAME = "l_name";
        public static final String COLUMN_CONTACT_NUMBER = "number";
        public static final String COLUMN_CONTACT_EMAIL = "email";
        public static final String COLUMN_CONTACT_IS_FAVORITE ="is_favorite";
    }
}
