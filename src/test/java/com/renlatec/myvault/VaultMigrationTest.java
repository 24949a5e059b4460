package com.renlatec.myvault;

import static com.renlatec.myvault.VaultTestSupport.await;
import static com.renlatec.myvault.VaultTestSupport.onDbThread;
import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.renlatec.myvault.cipher.managers.VaultCipherManager;
import com.renlatec.myvault.cipher.utils.CipherMigrationUtils;
import com.renlatec.myvault.legacyDb.LegacyDatabaseManager;
import com.renlatec.myvault.managers.ContactsManager;
import com.renlatec.myvault.managers.NotesManager;
import com.renlatec.myvault.migration.managers.MigrationManager;
import com.renlatec.myvault.preferences.VaultPrefs;
import com.renlatec.myvault.roomDB.Entity.ContactEntity;
import com.renlatec.myvault.roomDB.Entity.NoteEntity;
import com.renlatec.myvault.roomDB.VaultDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The legacy mypermission.db items are copied into Room once, readable with the vault key. */
@RunWith(RobolectricTestRunner.class)
public class VaultMigrationTest {

    @Test
    public void legacyNotesAndContactsAreCopiedOnceAndReadBack() {
        VaultTestSupport.unlockedEmptyVault();
        // The old app stored fields encrypted with the vault key in ECB mode.
        VaultCipherManager cipher = VaultCipherManager.getInstance();
        String ecb = CipherMigrationUtils.OLD_ECB_TRANSFORMATION;
        SQLiteDatabase legacy = LegacyDatabaseManager.getDatabaseManager(RuntimeEnvironment.getApplication()).getWritableDatabase();
        legacy.delete("notes", null, null);
        legacy.delete("contacts", null, null);
        ContentValues note = new ContentValues();
        note.put("_id", "n-17");
        note.put("title", cipher.encryptField("Bank", ecb));
        note.put("description", cipher.encryptField("PIN is with mum", ecb));
        note.put("timestamp", 1000L);
        legacy.insert("notes", null, note);
        ContentValues contact = new ContentValues();
        contact.put("_id", "1");
        contact.put("f_name", cipher.encryptField("Ada", ecb));
        contact.put("number", cipher.encryptField("+44 20 7946 0000", ecb));
        contact.put("timestamp", 1000L);
        legacy.insert("contacts", null, contact);

        VaultPrefs prefs = VaultPrefs.getInstance();
        for (int run = 0; run < 2; run++) {
            prefs.NOTES_MIGRATION_RESTORE_OLD_NOTES.set(false);
            prefs.CONTACTS_MIGRATION_RESTORE_OLD_CONTACTS.set(false);
            MigrationManager.getInstance().startMigrationProcess();
            await("legacy items copied", () -> prefs.NOTES_MIGRATION_RESTORE_OLD_NOTES.get()
                    && prefs.CONTACTS_MIGRATION_RESTORE_OLD_CONTACTS.get());
        }

        // A second run finds the copies by their legacy id and adds nothing.
        List<NoteEntity> notes = onDbThread(() -> VaultDB.getDatabase().getNotesDao().getNotesSynchronized());
        assertEquals(1, notes.size());
        NotesManager.getInstance().decryptNote(notes.get(0));
        assertEquals("Bank", notes.get(0).getTitle());
        assertEquals("PIN is with mum", notes.get(0).getDescription());

        List<ContactEntity> contacts = onDbThread(() -> VaultDB.getDatabase().getContactDao().getContactsSynchronized());
        assertEquals(1, contacts.size());
        ContactsManager.getInstance().decryptContact(contacts.get(0));
        assertEquals("Ada", contacts.get(0).getFirstName());
        assertEquals("+44 20 7946 0000", contacts.get(0).getPhoneList().get(0).getFieldValue());
    }
}
