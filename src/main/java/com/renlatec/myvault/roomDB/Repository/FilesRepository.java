/*
 * Thin pass-through over the files DAO, obtained from VaultDB at construction. Every method
 * forwards to one DAO call and returns its result unchanged. The LiveData methods serve observers,
 * while the synchronous list, the pinned list, the count and the writes return directly to the
 * caller.
 */
package com.renlatec.myvault.roomDB.Repository;

import androidx.lifecycle.LiveData;

import com.renlatec.myvault.roomDB.Dao.FilesDao;
import com.renlatec.myvault.roomDB.Entity.FileEntity;
import com.renlatec.myvault.roomDB.VaultDB;

import java.util.List;

public class FilesRepository {
    private final FilesDao mFilesDao;

    public FilesRepository() {
        mFilesDao = VaultDB.getDatabase().getFilesDao();
    }

    public LiveData<List<FileEntity>> getFiles() {
        return mFilesDao.getFiles();
    }

    public List<FileEntity> getFilesSynchronized() {
        return mFilesDao.getFilesSynchronized();
    }

    public List<FileEntity> getPinnedFiles() {
        return mFilesDao.getPinnedFiles();
    }

    public long insertFile(FileEntity file) {
        return mFilesDao.insert(file);
    }

    public int deleteFile(FileEntity file) {
        return mFilesDao.deleteFile(file);
    }

    /**
     * The int from update and delete is the DAO's result, passed back untouched.
     */
    public int updateFile(FileEntity _contact) {
        return mFilesDao.updateFile(_contact);
    }

    public int getRowCount() {
        return mFilesDao.rowCount();
    }

    public LiveData<Integer> getRowCountObservable() {
        return mFilesDao.rowCountObservable();
    }

}
