/*
 * Forwards photo and video records to the photos DAO from VaultDB and returns every DAO result as
 * is. Alongside the standard lists, writes and counts, it offers two synchronous calls that can be
 * checked before writing: an existence check by encrypted path and a list of migrated entries.
 */
package com.renlatec.myvault.roomDB.Repository;

import androidx.lifecycle.LiveData;

import com.renlatec.myvault.roomDB.Dao.PhotosDao;
import com.renlatec.myvault.roomDB.Entity.PhotoEntity;
import com.renlatec.myvault.roomDB.VaultDB;

import java.util.List;

public class PhotosRepository {
    private final PhotosDao mPhotosDao;

    public PhotosRepository() {
        mPhotosDao = VaultDB.getDatabase().getPhotosDao();
    }

    public LiveData<List<PhotoEntity>> getPhotos() {
        return mPhotosDao.getPhotos();
    }

    public List<PhotoEntity> getMigratedPhotosEntities() {
        return mPhotosDao.getMigratedPhotosEntities();
    }

    public List<PhotoEntity> getPhotoSynchronized() {
        return mPhotosDao.getPhotoSynchronized();
    }

    /**
     * The path goes to the DAO unchanged; no normalisation happens here.
     */
    public boolean isPhotoExistInDB(String encryptedPath) {
        return mPhotosDao.isPhotoExistInDB(encryptedPath);
    }

    /**
     * Unlike the pinned query in FilesRepository, this one is observable rather than a one-off
     * list.
     */
    public LiveData<List<PhotoEntity>> getPinnedPhotos() {
        return mPhotosDao.getPinnedPhotos();
    }

    public long insertPhoto(PhotoEntity file) {
        return mPhotosDao.insert(file);
    }

    public int deletePhoto(PhotoEntity file) {
        return mPhotosDao.deletePhoto(file);
    }

    public int updatePhoto(PhotoEntity _contact) {
        return mPhotosDao.updatePhoto(_contact);
    }

    public PhotoEntity getPhoto(String filepath) {
        return mPhotosDao.getPhoto(filepath);
    }

    public int getRowCount() {
        return mPhotosDao.rowCount();
    }

    public LiveData<Integer> getRowCountObservable() {
        return mPhotosDao.rowCountObservable();
    }

}
