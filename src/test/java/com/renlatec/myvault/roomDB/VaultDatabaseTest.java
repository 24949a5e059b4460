package com.renlatec.myvault.roomDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import androidx.room.Room;

import com.renlatec.myvault.roomDB.Entity.ContactEntity;
import com.renlatec.myvault.roomDB.Entity.FileEntity;
import com.renlatec.myvault.roomDB.Entity.PhotoEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.List;

/**
 * The hand-written Room layer: an old database file is upgraded in place, and the look-ups the
 * migration and the lists rest on find the right rows.
 */
@RunWith(RobolectricTestRunner.class)
public class VaultDatabaseTest {

    @Test
    public void versionOneFileIsUpgradedKeepingItsRowsAndLegacyIdsResolve() {
        Application app = RuntimeEnvironment.getApplication();
        // A file written by the first Room version: no website, no cipher_transformation.
        File file = app.getDatabasePath("upgrade-test.db");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE `contacts` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `phone_id` INTEGER NOT NULL, `old_db_id` TEXT, `f_name` TEXT, `l_name` TEXT, `company` TEXT, `number` TEXT, `email` TEXT, `address` TEXT, `is_favorite` INTEGER NOT NULL, `custom_fields` TEXT)");
        old.execSQL("CREATE TABLE `files` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `timestamp` INTEGER NOT NULL, `original_path` TEXT, `path` TEXT, `pinned_timestamp` INTEGER NOT NULL, `mime_type` TEXT, `file_name` TEXT)");
        old.execSQL("CREATE TABLE `notes` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `old_db_id` TEXT, `title` TEXT, `description` TEXT, `timestamp` INTEGER NOT NULL, `update_timestamp` INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE `passwords` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `old_db_id` TEXT, `title` TEXT, `username` TEXT, `password` TEXT, `website` TEXT, `custom_fields` TEXT, `recently_used_timestamp` INTEGER NOT NULL)");
        old.execSQL("CREATE TABLE `photos` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `phone_id` INTEGER NOT NULL, `old_db_id` TEXT, `timestamp` INTEGER NOT NULL, `original_path` TEXT, `path` TEXT, `thumbnail_path` TEXT, `type` INTEGER NOT NULL, `pinned_timestamp` INTEGER NOT NULL, `mime_type` TEXT)");
        old.execSQL("INSERT INTO contacts (_id, phone_id, old_db_id, f_name, is_favorite) VALUES (7, 0, '3', 'Ada', 0)");
        old.execSQL("INSERT INTO notes (_id, old_db_id, title, timestamp, update_timestamp) VALUES (5, '9', 'old note', 1, 1)");
        old.setVersion(1);
        old.close();

        // Opened as the app opens myvault.db, with the same migrations; Room checks the upgraded
        // tables against the entities and throws on any difference.
        VaultDB db = Room.databaseBuilder(app, VaultDB.class, "upgrade-test.db")
                .addMigrations(VaultDB.MIGRATION_1_2, VaultDB.MIGRATION_2_3)
                .allowMainThreadQueries().build();

        // Legacy ids are not Room ids: the contact with legacy id 3 is row 7.
        ContactEntity contact = db.getContactDao().getContactByOldDBID("3");
        assertNotNull(contact);
        assertEquals(7, contact.getId());
        assertEquals("Ada", contact.getFirstName());
        assertNull(db.getContactDao().getContactByOldDBID("7"));
        assertEquals("old note", db.getNotesDao().getNote("9").getTitle());
        assertNull(db.getNotesDao().getNote("5"));

        // New rows get ids from SQLite, the media type survives the round trip, and only pinned
        // files come back from the pinned query, newest pin first.
        PhotoEntity video = new PhotoEntity();
        video.setMediaType(PhotoEntity.MediaType.VIDEO);
        video.setPath("/x/enc");
        long photoId = db.getPhotosDao().insert(video);
        assertEquals(PhotoEntity.MediaType.VIDEO, db.getPhotosDao().getPhotoSynchronized().get(0).getMediaType());
        assertEquals(1, photoId);

        FileEntity plain = new FileEntity();
        FileEntity pinnedFirst = new FileEntity();
        pinnedFirst.setPinnedTimestamp(10);
        FileEntity pinnedLast = new FileEntity();
        pinnedLast.setPinnedTimestamp(20);
        pinnedLast.setFileName("last");
        db.getFilesDao().insert(plain);
        db.getFilesDao().insert(pinnedFirst);
        db.getFilesDao().insert(pinnedLast);
        List<FileEntity> pinned = db.getFilesDao().getPinnedFiles();
        assertEquals(2, pinned.size());
        assertEquals("last", pinned.get(0).getFileName());
        db.close();
    }
}
