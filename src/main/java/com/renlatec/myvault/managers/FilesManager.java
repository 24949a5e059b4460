/*
 * Encrypts and decrypts the metadata of vault files and the file contents, builds file entities
 * from picked files, and lists a device folder for import. encryptFile first writes the encrypted
 * content to a new file, then records that file's path and the migration transformation on the
 * original entity, and only then encrypts the entity's fields into a new entity. Decryption of
 * metadata works in place on the given entity. Opening a decrypted copy is passed on to
 * VaultManager with the app storage directory as its target.
 */
package com.renlatec.myvault.managers;

import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.cipher.managers.VaultCipherManager;
import com.renlatec.myvault.roomDB.Entity.FileEntity;
import com.renlatec.myvault.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lazily created singleton; the dbFailure list it holds lives as long as the process.
 */
public class FilesManager {
    private static FilesManager instance = null;
    // files that failed to insert to DB
    private ArrayList<FileEntity> dbFailure = new ArrayList<>();

    private FilesManager() {
    }

    /**
     * Second null check inside the lock keeps two racing threads from each creating an instance.
     */
    public static FilesManager getInstance() {
        if (instance == null) {
            synchronized (FilesManager.class) {
                if (instance == null) {
                    instance = new FilesManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns a new entity where file name, original path and stored path are encrypted. Mime
     * type, timestamps and id are copied as they are, so they can be used for sorting or lookup
     * without decrypting.
     */
    public FileEntity encryptFileEntityFields(FileEntity fileEntity) {
        FileEntity encryptedFileEntity = new FileEntity();
        VaultCipherManager vaultCipherManager = VaultCipherManager.getInstance();
        String migrationTransformation;
        migrationTransformation = vaultCipherManager.getMigrationTransformation(
                fileEntity.getCipherTransformation(), 1);

        encryptedFileEntity.setCipherTransformation(migrationTransformation);
        encryptedFileEntity.setFileName(
                vaultCipherManager.encryptField(fileEntity.getFileName(), migrationTransformation));
        encryptedFileEntity.setOriginalPath(
                vaultCipherManager.encryptField(fileEntity.getOriginalPath(), migrationTransformation));
        encryptedFileEntity.setPath(
                vaultCipherManager.encryptField(fileEntity.getPath(), migrationTransformation));
        encryptedFileEntity.setMimeTypeExtension(fileEntity.getMimeTypeExtension());
        encryptedFileEntity.setTimestamp(fileEntity.getTimestamp());
        encryptedFileEntity.setPinnedTimestamp(fileEntity.getPinnedTimestamp());
        encryptedFileEntity.setId(fileEntity.getId());

        return encryptedFileEntity;
    }

    /**
     * Any exception from creating or writing the encrypted file propagates before the entity is
     * changed, so a failed encryption leaves the input entity's path and transformation as they
     * were.
     */
    public FileEntity encryptFile(FileEntity originalFileEntity) throws Exception {
        VaultCipherManager vaultCipherManager = VaultCipherManager.getInstance();
        String migrationTransformation = vaultCipherManager.getMigrationTransformation(
                originalFileEntity.getCipherTransformation(), 1);

        File encryptedFile = FileUtils.createNewEncryptFile();
        //encrypt existing file
        vaultCipherManager.encryptFile(originalFileEntity.getOriginalPath(), encryptedFile, migrationTransformation);
        //the encryption process was successful - now insert a copy of the file to the
        //db. only the encrypted path param will be different
        originalFileEntity.setPath(encryptedFile.getPath());
        // Path and transformation are set on the original before its fields are encrypted, so the
        // returned entity holds the encrypted form of the new file's path.
        originalFileEntity.setCipherTransformation(migrationTransformation);
        return encryptFileEntityFields(originalFileEntity);
    }

    /**
     * Decrypts the three text fields in place and replaces the stored transformation with the one
     * used for decryption.
     */
    public void decryptFileEntityFields(FileEntity encryptedFileEntity) {
        VaultCipherManager vaultCipherManager = VaultCipherManager.getInstance();
        String migrationTransformation = vaultCipherManager.getMigrationTransformation(
                encryptedFileEntity.getCipherTransformation(),
                2);
        encryptedFileEntity.setCipherTransformation(migrationTransformation);
        encryptedFileEntity.setOriginalPath(
                vaultCipherManager.decryptField(encryptedFileEntity.getOriginalPath(),
                        migrationTransformation));
        encryptedFileEntity.setPath(
                vaultCipherManager.decryptField(encryptedFileEntity.getPath(),
                        migrationTransformation));
        encryptedFileEntity.setFileName(
                vaultCipherManager.decryptField(encryptedFileEntity.getFileName(),
                        migrationTransformation));
    }

    /**
     * Makes one unsaved entity per input file with its path, name and the current time. A file
     * whose entity cannot be built is logged and skipped, so the result can be shorter than the
     * input.
     */
    public ArrayList<FileEntity> buildFileEntityFromFiles(ArrayList<File> inputFileList) {
        final ArrayList<FileEntity> fileList = new ArrayList<>();

        for (File inputFile : inputFileList) {
            try {
                FileEntity addFileAsyncTaskData = new FileEntity();
                addFileAsyncTaskData.setOriginalPath(inputFile.getPath());
                addFileAsyncTaskData.setTimestamp(System.currentTimeMillis());
                addFileAsyncTaskData.setFileName(inputFile.getName());
                fileList.add(addFileAsyncTaskData);
            } catch (Exception e) {
                MPRLog.e("MyVault", "FilesManager: buildFileEntityFromFiles(): ", e);
            }
        }
        return fileList;
    }

    /**
     * Returns null when FileUtils gives no list. Otherwise it removes the vault's own encrypted
     * folder and hidden entries, then sorts the rest.
     */
    public ArrayList<File> importExternalStorageFiles(String folderPath) throws Exception {
        ArrayList<File> fileList = FileUtils.getExternalStorageFiles(folderPath);
        if (fileList != null) {
            ArrayList<File> filesToRemove = new ArrayList<>();
            File file;
            for (int i = 0; i < fileList.size(); i++) {
                file = fileList.get(i);
                if (file.getAbsolutePath().equals(FileUtils.getExternalEncryptedFolder().getAbsolutePath()) ||
                        file.isHidden()) {
                    filesToRemove.add(file);
                }
            }
            if (!filesToRemove.isEmpty()) {
                fileList.removeAll(filesToRemove);
            }

            // First sort by name with dots removed and case ignored, e.g. "a.txt" becomes "atxt"
            // and so comes after "ab".
            Collections.sort(fileList, (file1, file2) ->
                    (file1.getName().replace(".",
                            "")).compareToIgnoreCase(file2.getName().replace(".",
                            "")));
            // Collections.sort is stable, so this second pass moves directories ahead of files
            // while keeping the name order inside each group: Boolean.compare(false, true) is -1,
            // which puts a directory before a file.
            Collections.sort(fileList, (dir1, dir2) -> (Boolean.compare(dir2.isDirectory(),
                    dir1.isDirectory())));
        }

        return fileList;
    }

    /**
     * Adds the entity to this singleton's in-memory dbFailure list.
     */
    public void addDBFailure(FileEntity fileEntity) {
        this.dbFailure.add(fileEntity);
    }

    /**
     * Passes the original paths, not just file names, to FileUtils, which derives the names used
     * for sharing.
     */
    public ArrayList<String> getFilesNamesForShare(List<FileEntity> fileEntityList) {
        ArrayList<String> filesNames = new ArrayList<>();
        for(FileEntity fileEntity : fileEntityList) {
            filesNames.add(fileEntity.getOriginalPath());
        }
        return FileUtils.getShareFileNames(filesNames);
    }

    public void createDecryptUnHiddenFile(String encryptedActualPath, String fileName,
                                          String cipherMode) throws Exception {
        File file = FileUtils.getAppStorageDirectory();
        VaultManager.getInstance().createDecryptUnHiddenFile(
                encryptedActualPath,
                file.getPath(),
                fileName, cipherMode);
    }
}
