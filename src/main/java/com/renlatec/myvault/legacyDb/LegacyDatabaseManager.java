/*
 * Opens the SQLite database mypermission.db at version 1 through one shared SQLiteOpenHelper
 * instance. When the file is first created, it builds the album, files, notes, passwords and
 * contacts tables from the column names in Tables. No upgrade steps exist, and a downgrade is
 * routed to the same empty upgrade, so the schema stays as created.
 */
package com.renlatec.myvault.legacyDb;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class LegacyDatabaseManager extends SQLiteOpenHelper {

    /**
     * Same file name as INTERNAL_DB_NAME, which is the one the constructor actually passes.
     */
    public static final String DATABASE_NAME = "mypermission.db";
    public static final int DATABASE_VERSION = 1;
    /**
     * Built by the first getDatabaseManager call and kept for the process; its Context comes from
     * that first call, and later arguments are ignored.
     */
    private static LegacyDatabaseManager databaseManager;
    private static final String INTERNAL_DB_NAME = "mypermission.db";

    private LegacyDatabaseManager(Context context) {
        super(context, INTERNAL_DB_NAME, null, DATABASE_VERSION);
    }

    public static LegacyDatabaseManager getDatabaseManager(Context context) {
        if (databaseManager == null) {
            databaseManager = new LegacyDatabaseManager(context);
        }
        return databaseManager;
    }


    /**
     * SQLiteOpenHelper calls this only when the database file does not exist yet. Table names are
     * written as literals and must match each TABLE_NAME, which the files foreign key also uses.
     * SQLite checks that reference only when foreign key enforcement is on for the connection. The
     * UNIQUE constraints make a second album with the same name, or a second password with the
     * same title, fail on insert.
     */
    @Override
    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        // ALBUM TABLE
        sQLiteDatabase.execSQL("CREATE TABLE album (" +
                Tables.AlbumTable._ID + " TEXT PRIMARY KEY, " +
                Tables.AlbumTable.COLUMN_NAME + " TEXT NOT NULL UNIQUE, " +
                Tables.AlbumTable.COLUMN_TYPE + " INTEGER NOT NULL, " +
                Tables.AlbumTable.COLUMN_TIMESTAMP + " INTEGER NOT NULL, " +
                Tables.AlbumTable.COLUMN_PREVIEW + " TEXT" +
                ")");

        // FILES TABLE
        sQLiteDatabase.execSQL("CREATE TABLE files (" +
                Tables.FileTable._ID + " TEXT PRIMARY KEY," +
                Tables.FileTable.COLUMN_FILE_NAME + " TEXT NOT NULL , " +
                Tables.FileTable.COLUMN_ALBUM_ID + " TEXT NOT NULL , " +
                Tables.FileTable.COLUMN_TYPE + " TEXT NOT NULL , " +
                Tables.FileTable.COLUMN_PATH + " TEXT , " +
                Tables.FileTable.COLUMN_ORIGINAL_PATH + " TEXT , " +
                Tables.FileTable.COLUMN_PREVIEW + " TEXT , " +
                Tables.FileTable.COLUMN_STATUS + " INTEGER , " +
                Tables.FileTable.COLUMN_TIMESTAMP + " INTEGER NOT NULL, " +
                Tables.FileTable.COLUMN_DELETE_AFTER_ENC + " INTEGER , " +
                "FOREIGN KEY(" + Tables.FileTable.COLUMN_ALBUM_ID + ") " +
                "REFERENCES " + Tables.AlbumTable.TABLE_NAME + "(" + Tables.AlbumTable._ID + ") " +
                ")");

        // NOTES TABLE
        sQLiteDatabase.execSQL("CREATE TABLE notes (" +
                Tables.NotesTable._ID + " TEXT PRIMARY KEY, " +
                Tables.NotesTable.COLUMN_NOTES_TITLE + " TEXT , " +
                Tables.NotesTable.COLUMN_NOTES_DESCRIPTION + " TEXT , " +
                Tables.NotesTable.COLUMN_TIMESTAMP + " INTEGER NOT NULL" +
                ")");

        // PASSWORD TABLE
        sQLiteDatabase.execSQL("CREATE TABLE passwords (" +
                Tables.PasswordTable._ID + " TEXT PRIMARY KEY, " +
                Tables.PasswordTable.COLUMN_PASSWORD_TITLE + " TEXT NOT NULL UNIQUE, " +
                Tables.PasswordTable.COLUMN_PASSWORD_USERNAME + " TEXT , " +
                Tables.PasswordTable.COLUMN_PASSWORD + " TEXT , " +
                Tables.PasswordTable.COLUMN_PASSWORD_WEBSITE + " TEXT , " +
                Tables.PasswordTable.COLUMN_PASSWORD_IS_FAVORITE + " INTEGER  , " +
                Tables.PasswordTable.COLUMN_TIMESTAMP + " INTEGER NOT NULL" +
                ")");

        // Contacts TABLE
        sQLiteDatabase.execSQL("CREATE TABLE contacts (" +
                Tables.ContactTable._ID + " TEXT PRIMARY KEY, " +
                Tables.ContactTable.COLUMN_CONTACT_F_NAME + " TEXT NOT NULL, " +
                Tables.ContactTable.COLUMN_CONTACT_L_NAME + " TEXT , " +
                Tables.ContactTable.COLUMN_CONTACT_NUMBER + " TEXT NOT NULL, " +
                Tables.ContactTable.COLUMN_CONTACT_EMAIL + " TEXT , " +
                Tables.ContactTable.COLUMN_CONTACT_IS_FAVORITE + " INTEGER DEFAULT 0 , " +
                Tables.ContactTable.COLUMN_TIMESTAMP + " INTEGER NOT NULL" +
                ")");
    }

    /**
     * Empty, so raising DATABASE_VERSION would open the old file with its schema unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int oldVersion, int newVersion) {
    }

    /**
     * SQLiteOpenHelper's default throws on a downgrade; routing to the empty onUpgrade opens the
     * file as it is instead.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    /**
     * Closes the open database; a later getWritableDatabase on the same instance reopens it.
     */
    @Override
    public synchronized void close() {
        super.close();
    }
}
