/*
 * Holds string constants naming the vault's SQLite tables and columns. The outer class declares
 * the columns shared by all tables. Each nested class extends it, so one class reaches both the
 * shared names and its own table name and columns; for example, NotesTable.ID is "_id".
 */
package com.renlatec.myvault.roomDB;

public class TablesUtil {

    public static final String ID = "_id";
    public static final String OLD_DB_ID = "old_db_id";
    /**
     * The constant SOURCE_ID names the column phone_id in every table.
     */
    public static final String SOURCE_ID = "phone_id";
    /**
     * VaultDB's MIGRATION_2_3 adds this column to all five tables by literal name, so this string
     * and those ALTER statements must stay in step.
     */
    public static final String CIPHER_TRANSFORMATION = "cipher_transformation";
    public static final String TIMESTAMP = "timestamp";

    public class ContactsTable extends TablesUtil {
        /**
         * These table names are repeated as literals in VaultDB's migration SQL and have to match
         * them.
         */
        public static final String TABLE_NAME = "contacts";
        public static final String FIRST_NAME = "f_name";
        public static final String LAST_NAME = "l_name";
        public static final String IS_FAVORITE = "is_favorite";
        public static final String PHONE_NUMBER = "number";
        public static final String COMPANY = "company";
        public static final String ADDRESS = "address";
        public static final String EMAIL = "email";
        public static final String CUSTOM_FIELDS = "custom_fields";
        /**
         * This column exists only from schema version 2, where MIGRATION_1_2 adds it.
         */
        public static final String WEBSITE = "website";
    }

    public class NotesTable extends TablesUtil {
        public static final String TABLE_NAME = "notes";
        public static final String TITLE = "title";
        public static final String DESCRIPTION = "description";
        public static final String UPDATE_TIMESTAMP = "update_timestamp";
    }

    public class PasswordsTable extends TablesUtil {
        public static final String TABLE_NAME = "passwords";
        public static final String TITLE = "title";
        public static final String PASSWORD = "password";
        public static final String USERNAME = "username";
        /**
         * WEB_URL uses the same column name, website, that ContactsTable.WEBSITE uses, but in the
         * passwords table.
         */
        public static final String WEB_URL = "website";
        public static final String CUSTOM_FIELDS = "custom_fields";
        public static final String RECENTLY_USED_TIMESTAMP = "recently_used_timestamp";
    }

    public class PhotosTable extends TablesUtil {
        public static final String TABLE_NAME = "photos";
        public static final String TYPE = "type";
        public static final String PINNED_TIMESTAMP = "pinned_timestamp";
        public static final String PATH = "path";
        public static final String THUMBNAIL_PATH = "thumbnail_path";
        public static final String ORIGINAL_PATH = "original_path";
        /**
         * The constant MIME_TYPE_EXTENSION names the column mime_type, in both the photos and
         * files tables.
         */
        public static final String MIME_TYPE_EXTENSION = "mime_type";
    }

    public class FilesTable extends TablesUtil {
        public static final String TABLE_NAME = "files";
        public static final String PINNED_TIMESTAMP = "pinned_timestamp";
        public static final String PATH = "path";
        public static final String FILE_NAME = "file_name";
        public static final String ORIGINAL_PATH = "original_path";
        public static final String MIME_TYPE_EXTENSION = "mime_type";
    }

}
