/*
 * Reads the device's MediaStore image and video tables for one bucket id and returns the rows as
 * new PhotoEntity objects through ImportGalleryListener. loadImages and loadVideos each map
 * logical keys to their own table's column names and hand that map to loadPhotos, which queries
 * the table and appends each row to the shared list. Images are appended before videos, so run
 * sorts the combined list afterwards. The listener is called once, with an empty list when no
 * context is set.
 */
package com.renlatec.myvault.tasks.photos;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.listeners.ImportGalleryListener;
import com.renlatec.myvault.roomDB.Entity.PhotoEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class ImportGalleryTask implements Runnable {

    /**
     * These keys are table-neutral names that each load method maps to the matching MediaStore
     * column, so loadPhotos reads either table with the same code.
     */
    private final static String KEY_ID = "id";
    private final static String KEY_ALBUM_ID = "album_id";
    private final static String KEY_DATA = "data";
    private final static String KEY_DATE_TAKEN = "date_taken";
    private final static String KEY_DATE_MODIFIED = "date_modified";

    private Context mContext;
    private ImportGalleryListener mListener;
    private long mAlbumID;

    public ImportGalleryTask(Context context, long albumID, ImportGalleryListener importGalleryListener){
        mContext = context;
        mListener = importGalleryListener;
        mAlbumID = albumID;
    }

    @Override
    public void run() {
        MPRLog.i("MyVault","ImportGalleryTask: ");

        ArrayList<PhotoEntity> phoneGallery = new ArrayList<>();

        // Each query is sorted on its own, so the merged list needs this sort. Comparing photo2 to
        // photo1 puts larger timestamps first: 100 and 200 end up as 200, 100. Collections.sort is
        // stable, so an image keeps its place ahead of a video with the same timestamp.
        if ( mContext != null ){

            // Load phone photos
            loadImages(mAlbumID, phoneGallery);

            // Load phone videos
            loadVideos(mAlbumID, phoneGallery);

            // sort phone content, latest photo in the beginning
            Collections.sort(phoneGallery, (photo1, photo2) -> Long.valueOf(photo2.getTimestamp())
                    .compareTo(photo1.getTimestamp()));


        }

        if ( mListener != null ){
            mListener.onImportSuccess(phoneGallery);
        }

    }

    /**
     * Builds the image-table column map and delegates; loadVideos mirrors it for the video table.
     */
    private void loadImages(long albumid, ArrayList<PhotoEntity> phoneGallery ){

        HashMap<String, String> imageColumns = new HashMap<>();
        imageColumns.put(KEY_ID, MediaStore.Images.Media._ID);
        imageColumns.put(KEY_ALBUM_ID, MediaStore.Images.Media.BUCKET_ID);
        imageColumns.put(KEY_DATA, MediaStore.Images.ImageColumns.DATA);
        imageColumns.put(KEY_DATE_TAKEN, MediaStore.Images.ImageColumns.DATE_TAKEN);
        imageColumns.put(KEY_DATE_MODIFIED, MediaStore.Images.ImageColumns.DATE_MODIFIED);

        loadPhotos(phoneGallery, MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                imageColumns, albumid, PhotoEntity.MediaType.IMAGE);
    }

    private void loadVideos(long albumid, ArrayList<PhotoEntity> phoneGallery){

        HashMap<String, String> videoColumns = new HashMap<>();
        videoColumns.put(KEY_ID, MediaStore.Video.Media._ID);
        videoColumns.put(KEY_ALBUM_ID, MediaStore.Video.Media.BUCKET_ID);
        videoColumns.put(KEY_DATA, MediaStore.Video.VideoColumns.DATA);
        videoColumns.put(KEY_DATE_TAKEN, MediaStore.Video.VideoColumns.DATE_TAKEN);
        videoColumns.put(KEY_DATE_MODIFIED, MediaStore.Video.VideoColumns.DATE_MODIFIED);

        loadPhotos(phoneGallery, MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                videoColumns, albumid, PhotoEntity.MediaType.VIDEO);
    }

    private void loadPhotos(ArrayList<PhotoEntity> phoneGallery, Uri tableUri, HashMap<String, String> columnName, long albumId,
                            PhotoEntity.MediaType mediaType){

        // Each value is later fetched by column name through getColumnIndex, so the order of this
        // projection does not matter.
        String[] projection = new String[] {
                columnName.get(KEY_ID),
                columnName.get(KEY_DATA),
                columnName.get(KEY_ALBUM_ID),
                columnName.get(KEY_DATE_TAKEN),
                columnName.get(KEY_DATE_MODIFIED)};

        // The album id is bound to the ? placeholder as a string, so only rows of that one bucket
        // come back.
        String selection = columnName.get(KEY_ALBUM_ID) + " = ?";
        String[] selectionArgs = {String.valueOf(albumId)};


        String sortOrder = columnName.get(KEY_DATE_TAKEN) + " DESC ";

        Cursor cursor = mContext.getContentResolver().query(
                tableUri,
                projection,
                selection,
                selectionArgs,
                sortOrder
        );

        if (cursor != null) {
            // moveToFirst is false for an empty result, which skips the do-while; the cursor is
            // still closed below.
            if ( cursor.moveToFirst() ) {
                do {

                    long sourceID = cursor.getLong(cursor.getColumnIndex(columnName.get(KEY_ID)));
                    String path = cursor.getString(cursor.getColumnIndex(columnName.get(KEY_DATA)));
                    long takenDate = cursor.getLong(cursor.getColumnIndex(columnName.get(KEY_DATE_TAKEN)));
                    long modifiedDate = cursor.getLong(cursor.getColumnIndex(columnName.get(KEY_DATE_MODIFIED)));

                    // For example, a modified value of 1,600,000,000 seconds becomes
                    // 1,600,000,000,000 milliseconds, which puts it in the same unit as taken
                    // dates for the sort in run.
                    if ( takenDate == 0 ){
                        // Fall back to the modified date (in seconds) when no taken date is set.
                        takenDate = TimeUnit.SECONDS.toMillis(modifiedDate);
                    }

                    try {

                        // Each row gets a fresh entity carrying only timestamp, media type, source
                        // id and original path; no other setter is called here.
                        PhotoEntity photoEntity = new PhotoEntity();
                        photoEntity.setTimestamp(takenDate);
                        photoEntity.setMediaType(mediaType);
                        photoEntity.setSourceID(sourceID);
                        photoEntity.setOriginalPath(path);
                        phoneGallery.add(photoEntity);

                    } catch (Exception e){
                        MPRLog.e("MyVault","ImportGalleryTask: loadPhotos(): ", e);
                    }

                } while (cursor.moveToNext());
            }

            cursor.close();
        }
    }
}
