/*
 * Room database keeping photos, notes, passwords, files and contacts in myvault.db at schema
 * version 3. It registers converters for file types, phone/email fields and custom fields.
 * getDatabase builds one shared instance from the application context, and the DAO getters are
 * called on that instance. The two migrations upgrade an older file one step at a time.
 */
package com.renlatec.myvault.roomDB;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;
import androidx.room.TypeConverters;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.renlatec.common.util.AppContext;
import com.renlatec.myvault.roomDB.Dao.ContactsDao;
import com.renlatec.myvault.roomDB.Dao.FilesDao;
import com.renlatec.myvault.roomDB.Dao.NotesDao;
import com.renlatec.myvault.roomDB.Dao.PasswordsDao;
import com.renlatec.myvault.roomDB.Dao.PhotosDao;
import com.renlatec.myvault.roomDB.Entity.ContactEntity;
import com.renlatec.myvault.roomDB.Entity.FileEntity;
import com.renlatec.myvault.roomDB.Entity.NoteEntity;
import com.renlatec.myvault.roomDB.Entity.PasswordEntity;
import com.renlatec.myvault.roomDB.Entity.PhotoEntity;
import com.renlatec.myvault.roomDB.TypeConverters.CustomFieldConverter;
import com.renlatec.myvault.roomDB.TypeConverters.FileTypeConverter;
import com.renlatec.myvault.roomDB.TypeConverters.PhoneEmailFieldConverter;

@TypeConverters({FileTypeConverter.class, PhoneEmailFieldConverter.class, CustomFieldConverter.class})
@Database(entities = {PhotoEntity.class, NoteEntity.class, PasswordEntity.class, FileEntity.class, ContactEntity.class}, version = 3, exportSchema = false)
public abstract class VaultDB extends RoomDatabase {

    private static final String INTERNAL_DB_NAME = "myvault.db";

    public abstract PhotosDao getPhotosDao();

    public abstract NotesDao getNotesDao();

    public abstract PasswordsDao getPasswordsDao();

    public abstract FilesDao getFilesDao();

    public abstract ContactsDao getContactDao();

    private static VaultDB instance;

    // Double-checked locking: the outer null check skips the lock once the instance exists. The
    // inner check stops two threads that both saw null from each building a database.
    public static VaultDB getDatabase() {
        if (instance == null) {
            synchronized (VaultDB.class) {
                if (instance == null) {
                    // Both migrations are registered, so a version 1 file runs 1→2 and then 2→3.
                    // Without a matching path, Room fails to open an older file rather than
                    // upgrading it.
                    instance = Room.databaseBuilder(AppContext.get(), VaultDB.class, INTERNAL_DB_NAME).addMigrations(MIGRATION_1_2).addMigrations(MIGRATION_2_3).build();
                }
            }
        }
        return instance;
    }

    // Existing contact rows get NULL in the new website column, since no default is given.
    static final Migration MIGRATION_1_2 = new Migration(1, 2) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL(
                    "ALTER TABLE contacts ADD COLUMN website TEXT");
        }
    };

    // Adds cipher_transformation to each of the five tables. Rows written before version 3 hold
    // NULL there. Room checks the migrated tables against the entity definitions after migrating,
    // so these columns must match them.
    static final Migration MIGRATION_2_3 = new Migration(2, 3) {
        @Override
        public void migrate(SupportSQLiteDatabase database) {
            database.execSQL(
                    "ALTER TABLE contacts ADD COLUMN cipher_transformation TEXT");
            database.execSQL(
                    "ALTER TABLE files ADD COLUMN cipher_transformation TEXT");
            database.execSQL(
                    "ALTER TABLE notes ADD COLUMN cipher_transformation TEXT");
            database.execSQL(
                    "ALTER TABLE passwords ADD COLUMN cipher_transformation TEXT");
            database.execSQL(
                    "ALTER TABLE photos ADD COLUMN cipher_transformation TEXT");
        }
    };
}
