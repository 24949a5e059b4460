/*
 * Fixes file-name extensions in the app pictures directory for files whose names fail the RenlaTec
 * null-extension check, for either image or video. run() lists the directory, tests each name
 * against both media types, and passes matches to FileUtils.fixMimeTypeExtension while counting
 * successes. The fix-version preference is written at the end whether or not the directory was
 * listed.
 */
package com.renlatec.myvault.migration.migrationTasks.photosMigration;

import android.content.Context;

import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.migration.MigrationUtils;
import com.renlatec.myvault.migration.migrationTasks.RunnableTask;
import com.renlatec.myvault.preferences.VaultPrefs;
import com.renlatec.myvault.roomDB.Entity.PhotoEntity;
import com.renlatec.myvault.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class FixRenlaTecExportMimeTypeTask extends RunnableTask implements Runnable {

    private static String RENLATEC_EXPORT_FOLDER_FIX_DATE = "10170";

    public FixRenlaTecExportMimeTypeTask(Context context) {
        // The version constant passed here is the same value that run() writes into this
        // preference when it finishes.
        super(context, MigrationUtils.MigrationFixCode.FC4, RENLATEC_EXPORT_FOLDER_FIX_DATE, false,
                true, VaultPrefs.getInstance().PHOTOS_RENLATEC_EXPORT_MIME_TYPE_FIX_DATE);

    }

    @Override
    public void run() {
        ArrayList<File> imageMediaFilesList = FileUtils.getExternalStorageFiles(
                FileUtils.getAppPicturesDirectory().getPath());
        if (imageMediaFilesList != null) {
            int amountOfFixedFiles = 0;
            for (File imageFile : imageMediaFilesList) {

                boolean isImageWithNullExtension = FileUtils.isRenlaTecFileWithNullExtention(imageFile.getName(),
                        PhotoEntity.MediaType.IMAGE);

                boolean isVideoWithNullExtension = FileUtils.isRenlaTecFileWithNullExtention(imageFile.getName(),
                        PhotoEntity.MediaType.VIDEO);

                // A name is tested against both media types, but a file that matches either one is
                // still fixed only once.
                if (isImageWithNullExtension || isVideoWithNullExtension) {
                    MPRLog.i("MyVault", mFixCode + ": found file with null extension , file name " + imageFile.getName());

                    // An exception from one file is logged and skipped so the rest of the list is
                    // still processed, and it is left out of the count.
                    try {
                        FileUtils.fixMimeTypeExtension(imageFile);
                        amountOfFixedFiles++;
                    } catch (Exception e) {
                        MPRLog.e("MyVault", mFixCode + ":", e);
                    }
                }

            }
            MPRLog.i("MyVault", mFixCode + ": fixing process is ended, successfully fixed " + amountOfFixedFiles + " files");

        } else {
            // Reached only when the listing is null. Execution still falls through to the
            // preference write below.
            MPRLog.i("MyVault", mFixCode + ": nothing to fix, empty folder");
        }

        //save fix version
        VaultPrefs.getInstance().PHOTOS_RENLATEC_EXPORT_MIME_TYPE_FIX_DATE.set(RENLATEC_EXPORT_FOLDER_FIX_DATE);


    }

}
