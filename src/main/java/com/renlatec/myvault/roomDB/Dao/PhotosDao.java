package com.renlatec.myvault.roomDB.Dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import com.renlatec.myvault.roomDB.Entity.PhotoEntity;

import java.util.List;

/**
 * Work as Data Access Object For Photos Table.
 */
@Dao
public interface PhotosDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(PhotoEntity photo);

    @Delete
    int deletePhoto(PhotoEntity photo);

    @Update
    int updatePhoto(PhotoEntity photo);

    @Query("SELECT * FROM photos ORDER BY timestamp DESC ")
    LiveData<List<PhotoEntity>> getPhotos();

    @Query("SELECT * FROM photos WHERE pinned_timestamp != 0  ORDER BY pinned_timestamp DESC ")
    LiveData<List<PhotoEntity>> getPinnedPhotos();

    /**
     * Looks a photo up by the id it had in the legacy database (old_db_id).
     */
    @Query("SELECT * FROM photos WHERE old_db_id= :id")
    PhotoEntity getPhoto(String id);

    @Query("SELECT * FROM photos WHERE old_db_id IS NOT NULL AND old_db_id!= \"\" ")
    List<PhotoEntity> getMigratedPhotosEntities();

    @Query("SELECT * FROM photos")
    List<PhotoEntity> getPhotoSynchronized();

    @Query("SELECT * FROM photos WHERE path= :path OR thumbnail_path= :path")
    boolean isPhotoExistInDB(String path);

    @Query("SELECT COUNT(*) FROM photos")
    int rowCount();

    @Query("SELECT COUNT(*) FROM photos")
    LiveData<Integer> rowCountObservable();
}
