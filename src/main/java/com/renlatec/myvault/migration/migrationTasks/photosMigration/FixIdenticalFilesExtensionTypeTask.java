package com.renlatec.myvault.migration.migrationTasks.photosMigration;

import android.content.Context;

import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.migration.MigrationUtils;
import com.renlatec.myvault.migration.migrationTasks.RunnableTask;
import com.renlatec.myvault.preferences.VaultPrefs;
import com.renlatec.myvault.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * This task is task number 3.
 * - The purpose of this task is to fix files added to vault with identical names
 *      (scenario: you already have a file in your vault with path abc.jpg and in one of your next
 *                 imports you try to import another file with the same name and extension - the same path.
 *           - such files were created with a corrupted extension type)
 *  -  so the purpose of this fix is to change the file extension type of files matching the identical files pattern
 *
 * */

// todo -add stop mechanism -
// todo add threads safe for all fixes
public class FixIdenticalFilesExtensionTypeTask extends RunnableTask implements Runnable {

    private static String IDENTICAL_FILES_EXTENSION_FIX_DATE = "10170";

    public FixIdenticalFilesExtensionTypeTask(Context context) {

        super(context, MigrationUtils.MigrationFixCode.FC3, IDENTICAL_FILES_EXTENSION_FIX_DATE, false, true,
                VaultPrefs.getInstance().PHOTOS_IDENTICAL_FILES_EXTENSION_FIX_DATE);
    }

    @Override
    public void run() {
        ArrayList<File> imageMediaFilesList = FileUtils.getExternalStorageFiles(
                FileUtils.getAppPicturesDirectory().getPath());
        if (imageMediaFilesList != null) {
            int amountOfFixedFiles = 0;
            for (File file : imageMediaFilesList) {
                boolean isFileIdenticalCorrupted = FileUtils.isFileMatchPattren(file.getName(), FileUtils.IDENTICAL_FILES_PATTERN);
                if (isFileIdenticalCorrupted) {
                    MPRLog.i("MyVault", mFixCode + ": found identical media file with corrupted extension file name " + file.getName());
                    try {
                        //try to fix extension
                        FileUtils.fixMimeTypeExtension(file);
                        amountOfFixedFiles++;
                    } catch (Exception e) {
                        MPRLog.e("MyVault", mFixCode + ": ", e);
                    }
                }
            }
            MPRLog.i("MyVault", mFixCode + ": fixing process is ended, successfully fixed " + amountOfFixedFiles + " files");

        } else {
            MPRLog.i("MyVault", mFixCode + ": nothing to fix, empty folder");
        }

        //save fix version
        VaultPrefs.getInstance().PHOTOS_IDENTICAL_FILES_EXTENSION_FIX_DATE.set(IDENTICAL_FILES_EXTENSION_FIX_DATE);

    }

}
