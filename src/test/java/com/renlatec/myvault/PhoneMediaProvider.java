package com.renlatec.myvault;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/** The phone's gallery in tests: MediaStore's image table holding the pictures a test adds. */
public class PhoneMediaProvider extends ContentProvider {

    static final List<Object[]> IMAGES = new ArrayList<>();

    /** One picture of an album; columns are _id, bucket_id, bucket_display_name, _data, datetaken, date_modified. */
    static void addImage(long id, long albumId, String albumName, String path, long takenMillis) {
        IMAGES.add(new Object[]{id, albumId, albumName, path, takenMillis, takenMillis / 1000});
    }

    private static final String[] COLUMNS = {MediaStore.Images.Media._ID, MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.DATE_TAKEN, MediaStore.Images.ImageColumns.DATE_MODIFIED};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        if (!uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)) {
            return cursor;
        }
        for (Object[] image : IMAGES) {
            if (args != null && args.length == 1 && !String.valueOf(image[1]).equals(args[0])) {
                continue;
            }
            Object[] row = new Object[columns.length];
            for (int c = 0; c < columns.length; c++) {
                for (int k = 0; k < COLUMNS.length; k++) {
                    if (COLUMNS[k].equals(columns[c])) {
                        row[c] = image[k];
                    }
                }
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
