/*
 * Adds up the on-disk byte size of each stored photo's file and passes the total to the listener
 * in a single onFinished call after the loop. A null or empty list reports 0.
 */
package com.renlatec.myvault.tasks.photos;

import com.renlatec.myvault.listeners.FeatureMemorySizeListener;
import com.renlatec.myvault.managers.PhotosManager;
import com.renlatec.myvault.roomDB.Entity.PhotoEntity;
import com.renlatec.myvault.roomDB.Repository.PhotosRepository;

import java.io.File;
import java.util.List;

public class CheckPhotosMemorySize implements Runnable {

    private PhotosRepository mPhotosRepository;
    private FeatureMemorySizeListener mListener;

    public CheckPhotosMemorySize(FeatureMemorySizeListener listener) {
        mPhotosRepository = new PhotosRepository();
        mListener = listener;
    }

    @Override
    public void run() {

        long totalTakenSpace = 0;
        List<PhotoEntity> photoEntityList = mPhotosRepository.getPhotoSynchronized();
        if ( photoEntityList != null && !photoEntityList.isEmpty() ){

            PhotosManager manager = PhotosManager.getInstance();

            for (int index = 0; index < photoEntityList.size(); index++) {
                PhotoEntity photo = photoEntityList.get(index);
                // The manager's field step runs on each entity before getPath is read to build the
                // File.
                manager.decryptPhotoEntityFields(photo);
                File photoFile = new File(photo.getPath());
                // Missing files add nothing. For example, sizes of 1500 and 2500 bytes with a
                // third file absent give a total of 4000.
                if ( photoFile.exists() ){
                    totalTakenSpace += photoFile.length();
                }
            }
        }

        if ( mListener != null ){
            mListener.onFinished(totalTakenSpace);
        }

    }
}
