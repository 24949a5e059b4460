/*
 * Encrypts and decrypts vault notes, creates new notes, detects edits, writes notes to temporary
 * text files and sorts note lists by the user's saved preferences. Encryption builds a new entity
 * with title and description encrypted under a transformation derived from the note's own, while
 * decryption overwrites the given note in place. Sorting reads the sort option and order from
 * VaultPrefs once per call and applies them in a single comparator.
 */
package com.renlatec.myvault.managers;

import android.content.Context;
import android.text.TextUtils;

import com.renlatec.myvault.cipher.managers.VaultCipherManager;
import com.renlatec.myvault.preferences.VaultPrefs;
import com.renlatec.myvault.roomDB.Entity.NoteEntity;
import com.renlatec.myvault.utils.NoteUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NotesManager {

    private static NotesManager instance = null;

    private NotesManager() {
    }

    /**
     * Lazily created singleton; the check repeated inside the lock keeps racing threads from each
     * creating one.
     */
    public static NotesManager getInstance() {
        if (instance == null) {
            synchronized (NotesManager.class) {
                if (instance == null) {
                    instance = new NotesManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only title and description are encrypted; id and both timestamps are copied in plain form so
     * notes can still be sorted without decrypting.
     */
    public NoteEntity encryptNote(NoteEntity note) {

        NoteEntity encryptedNoteEntity = new NoteEntity();
        VaultCipherManager vaultCipherManager = VaultCipherManager.getInstance();
        String migrationTransformation = vaultCipherManager.getMigrationTransformation(
                note.getCipherTransformation(), 1);

        encryptedNoteEntity.setCipherTransformation(migrationTransformation);
        encryptedNoteEntity.setTitle(
                vaultCipherManager.encryptField(note.getTitle(), migrationTransformation));
        encryptedNoteEntity.setDescription(
                vaultCipherManager.encryptField(note.getDescription(), migrationTransformation));

        encryptedNoteEntity.setId(note.getId());
        encryptedNoteEntity.setTimestamp(note.getTimestamp());
        encryptedNoteEntity.setUpdateTimestamp(note.getUpdateTimestamp());
        return encryptedNoteEntity;
    }

    /**
     * Decrypts title and description in place and replaces the stored transformation with the one
     * used here.
     */
    public void decryptNote(NoteEntity encryptedNoteEntity) {
        VaultCipherManager vaultCipherManager = VaultCipherManager.getInstance();
        String migrationTransformation = vaultCipherManager.getMigrationTransformation(
                encryptedNoteEntity.getCipherTransformation(), 2);

        encryptedNoteEntity.setCipherTransformation(migrationTransformation);
        encryptedNoteEntity.setTitle(vaultCipherManager.decryptField(encryptedNoteEntity.getTitle(),
                migrationTransformation));
        encryptedNoteEntity.setDescription(
                vaultCipherManager.decryptField(encryptedNoteEntity.getDescription(),
                        migrationTransformation));
    }

    /**
     * A null or empty title or description is left unset rather than stored as "". The two
     * timestamps come from separate clock reads and can differ by a millisecond.
     */
    public NoteEntity createNote(String title, String desc) {
        NoteEntity note = new NoteEntity();
        if (!TextUtils.isEmpty(title)) {
            note.setTitle(title);
        }
        if (!TextUtils.isEmpty(desc)) {
            note.setDescription(desc);
        }
        note.setTimestamp(System.currentTimeMillis());
        note.setUpdateTimestamp(System.currentTimeMillis());
        return note;
    }

    /**
     * Treats any non-zero NoteEntity.compareTo result as a user change.
     */
    public boolean userChangedOriginalNote(NoteEntity originalNoteEntity,
                                           NoteEntity currentNoteAfterEdit) {
        if (originalNoteEntity.compareTo(currentNoteAfterEdit) != 0) {
            return true;
        }
        return false;
    }

    /**
     * One text file per note, in list order; an IOException stops the loop and propagates without
     * returning the files already made.
     */
    public ArrayList<File> createTempTextFiles(Context context, List<NoteEntity> noteList)
            throws IOException {
        ArrayList<File> tempNoteList = new ArrayList<>();

        for (int i = 0; i < noteList.size(); i++) {
            //Create txt file
            File textFile = NoteUtils.createTextFile(context, noteList.get(i));
            tempNoteList.add(textFile);
        }

        return tempNoteList;
    }

    /**
     * Sorts the given list in place.
     */
    public void sortNotes(List<NoteEntity> notes) {
        NoteUtils.SortOption sortOption = VaultPrefs.getInstance().NOTES_SORT_OPTION.get();
        NoteUtils.SortOrder sortOrder = VaultPrefs.getInstance().NOTES_SORT_ORDER.get();

        Collections.sort(notes, (note1, note2) -> {
            NoteEntity firstNote = note1;
            NoteEntity secondNote = note2;
            // Every case compares second against first. With DESC the notes stay unswapped, which
            // gives descending order: timestamps 100 and 200 give Long.compare(200, 100) = 1, so
            // 200 comes first. Any other order swaps them and the result is ascending.
            if (sortOrder != NoteUtils.SortOrder.DESC) {
                firstNote = note2;
                secondNote = note1;
            }
            switch (sortOption) {
                case TITLE:
                    return secondNote.compareTo(firstNote);
                case LAST_CREATED:
                    return Long.compare(secondNote.getTimestamp(), firstNote.getTimestamp());
                // Any option other than TITLE or LAST_CREATED sorts by update timestamp.
                default:
                    return Long.compare(secondNote.getUpdateTimestamp(), firstNote.getUpdateTimestamp());
            }
        });

    }
}
