/*
 * Exports a note to a plain-text file and defines the options for sorting note lists, with last
 * update as the default sort field. The two-argument export asks FileUtils for the internal
 * decrypted folder and passes its absolute path to the three-argument export, which does the
 * writing.
 */
package com.renlatec.myvault.utils;

import android.content.Context;
import android.text.TextUtils;

import com.renlatec.common.util.TimeUtils;
import com.renlatec.myvault.roomDB.Entity.NoteEntity;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class NoteUtils {

       /**
         * Enum that represents the field by which the list of notes is sorted.
         */
    public enum SortOption {
        LAST_CREATED,
        LAST_UPDATE,
        TITLE;
    }

    /**
     * Enum that represents the order we will present the list of notes.
     */
    public enum SortOrder {
        ASC,
        DESC
    }

    public static final SortOption DEFAULT_SORT = SortOption.LAST_UPDATE;



    /**
     * Writes the date as dd.MM.yyyy, a blank line, the title, a blank line, then the description
     * only when it is not empty.
     */
    public static File createTextFile(Context context, NoteEntity note,
            String outputPath) throws IOException {
        File storageDir = new File(outputPath);
        File txtFile;
        String fileName = FileUtils.getUnHideFileName(note.getTitle() + ".txt",
                outputPath);

        txtFile = new File(storageDir, fileName);
        if (!txtFile.exists()) {
            txtFile.createNewFile();
        }

        // Opening the writer truncates any existing content, and the finally block closes it even
        // when a write throws.
        FileWriter writer = new FileWriter(txtFile);
        try {

        writer.write(TimeUtils.getFormattedDate(note.getTimestamp(),
                "dd.MM.yyyy") + "\n\n");

        writer.write(note.getTitle() + "\n\n");

        if (!TextUtils.isEmpty(note.getDescription())) {
            writer.write(note.getDescription());
        }
        } finally {
            writer.close();
        }

        return txtFile;
    }

    public static File createTextFile(Context context, NoteEntity note)
            throws IOException {
        File storageDir = FileUtils.getInternalDecryptedFolder(context);

        return createTextFile(context, note, storageDir.getAbsolutePath());
    }

}
