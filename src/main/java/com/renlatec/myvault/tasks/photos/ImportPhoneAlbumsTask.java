/*
 * Builds the list of albums on the device by querying the MediaStore image table, then the video
 * table, for every row with a bucket id. It keeps one Album per bucket id. Both loaders write into
 * one LinkedHashMap, so albums are ordered by first appearance, with image-table albums ahead of
 * albums found only among videos. The listener receives the map once, and it is empty when no
 * context is set.
 */
package com.renlatec.myvault.tasks.photos;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.listeners.ImportPhoneAlbumsListener;
import com.renlatec.myvault.models.Album;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class ImportPhoneAlbumsTask implements Runnable {

    private final static String KEY_ID = "id";
    private final static String KEY_ALBUM_ID = "album_id";
    private final static String KEY_ALBUM_NAME = "album_name";
    private final static String KEY_TIMESTAMP = "timestamp";


    private Context mContext;
    private ImportPhoneAlbumsListener mListener;


    public ImportPhoneAlbumsTask(Context context, ImportPhoneAlbumsListener listener){
        mContext = context;
        mListener = listener;
    }

    @Override
    public void run() {

        MPRLog.i("MyVault","ImportPhoneAlbumsTask: run(): ");

        // A bucket id seen in both tables yields a single Album, named from the image row read
        // first.
        LinkedHashMap<Long, Album> phoneAlbums = new LinkedHashMap<>();

        if ( mContext != null ){

            loadAlbumsFromImagesTable(phoneAlbums);
            loadAlbumsFromVideoTable(phoneAlbums);

        }

        if ( mListener != null ){
            mListener.onImportSuccess(phoneAlbums);
        }

    }

    private void loadAlbumsFromImagesTable(LinkedHashMap<Long, Album> phoneAlbums){
        MPRLog.i("MyVault","ImportPhoneAlbumsTask: loadAlbumsFromImagesTable(): ");

        HashMap<String, String> imageColumns = new HashMap<>();
        imageColumns.put(KEY_ID, MediaStore.Images.Media._ID);
        imageColumns.put(KEY_ALBUM_ID, MediaStore.Images.Media.BUCKET_ID);
        imageColumns.put(KEY_ALBUM_NAME, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        imageColumns.put(KEY_TIMESTAMP, MediaStore.Images.ImageColumns.DATE_TAKEN);

        loadAlbums(phoneAlbums, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns);
    }

    private void loadAlbumsFromVideoTable(LinkedHashMap<Long, Album> phoneAlbums){
        MPRLog.i("MyVault","ImportPhoneAlbumsTask: loadAlbumsFromVideoTable(): ");

        // Holds the video-table column names under the same keys the image loader uses.
        HashMap<String, String> imageColumns = new HashMap<>();
        imageColumns.put(KEY_ID, MediaStore.Video.Media._ID);
        imageColumns.put(KEY_ALBUM_ID, MediaStore.Video.Media.BUCKET_ID);
        imageColumns.put(KEY_ALBUM_NAME, MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
        imageColumns.put(KEY_TIMESTAMP, MediaStore.Video.VideoColumns.DATE_TAKEN);

        loadAlbums(phoneAlbums, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, imageColumns);
    }

    // This method runs for both images and video tables, the table uri and column values change per table.
    private void loadAlbums(LinkedHashMap<Long, Album> phoneAlbums, Uri imagesTableUri, HashMap<String, String> imageColumn){

        // Values are read back by column name, so the order of this projection does not matter.
        String[] projection = new String[] {
                imageColumn.get(KEY_ALBUM_ID),
                imageColumn.get(KEY_ALBUM_NAME),
                imageColumn.get(KEY_ID),
                imageColumn.get(KEY_TIMESTAMP) };

        // The filter has no placeholder, so no selection arguments are passed. A null sort order
        // leaves row order to the provider, and that order decides which row names each album.
        String selection = imageColumn.get(KEY_ALBUM_ID) + " IS NOT NULL";
        String sortOrder = null;

        Cursor cursor = mContext.getContentResolver().query(
                imagesTableUri,
                projection,
                selection,
                null,
                sortOrder
        );

        if (cursor != null) {
            if ( cursor.moveToFirst() ) {
                do {
                    // Rows with bucket ids 5, 5 and 9 and names Camera, Camera and Downloads yield
                    // two entries, 5 → Camera and 9 → Downloads. Later rows of a known bucket are
                    // passed over.
                    long albumID = cursor.getLong(cursor.getColumnIndex(imageColumn.get(KEY_ALBUM_ID)));
                    String albumName = cursor.getString(cursor.getColumnIndex(imageColumn.get(KEY_ALBUM_NAME)));

                    // Check if phoneAlbums already contains the album this row belongs to.
                    if (!phoneAlbums.containsKey(albumID)) {

                        // If the album is not yet created, create it.
                        final Album category = new Album();
                        category.setName(albumName);
                        category.setId(albumID);
                        phoneAlbums.put(albumID, category);
                    }

                } while (cursor.moveToNext());
            }

            // Closed after the loop, so the query's resources are released even when no row
            // matched.
            cursor.close();
        }
    }
}
