package com.renlatec.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.renlatec.common.util.log.MPRLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class PhotosUtils {

    private static final String TAG = "PhotosUtils";

    /**
     * Retrieves a video thumbnail bitmap.
     * @param filePath Video's file path.
     * @return bitmap.
     */
    public static Bitmap createVideoThumbnail(String filePath) {
        // MINI_KIND asks for the smaller of the two standard thumbnail sizes. EXIF orientation is
        // then applied, just as for images.
        Bitmap thumbnail = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
        thumbnail = fixRotation(thumbnail, filePath);
        return thumbnail;
    }

    /**
     * Retrieves an image thumbnail bitmap.
     * @param context Activity/Fragment context.
     * @param filePath File path.
     * @param sizeInDp Image's size in DP.
     * @return bitmap.
     */
    public static Bitmap createImageThumbnail(Context context, String filePath, int sizeInDp) {
        // Width and height are equal, so the result is a square, center-cropped by
        // extractThumbnail. For example, 48dp at density 3.0 gives 144x144px.
        int width = (int) RenlaTecUiUtils.convertDpToPixels(context, sizeInDp);
        int height = (int) RenlaTecUiUtils.convertDpToPixels(context, sizeInDp);
        // The whole file is decoded at full size before scaling, so memory use grows with the
        // source image.
        Bitmap thumbnail = ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(filePath), width, height);
        thumbnail = fixRotation(thumbnail, filePath);
        return thumbnail;
    }


    /**
     * Create image thumbnail optimized for memory
     *
     * @param filePath File path.
     * @param size resize to desired size
     * @return bitmap.
     */
    public static Bitmap createImageThumbnailOptimized(String filePath, int size) {
        final File imageFile = new File(filePath);
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // First pass: reads only the dimensions into options, without allocating any pixels.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);

        // Example: a 4000x3000 image with size 500 gives factors 8.0 and 6.0. The minimum, 6.0, is
        // rounded up to 8, which decodes to about 500x375.
        final float widthShrinkSize = options.outWidth / (float)size;
        final float heightShrinkSize = options.outHeight / (float)size;
        final float idx = Math.min(widthShrinkSize, heightShrinkSize);

        int powersOfTwo = 1;
        // Rounds up to a power of two because the decoder only uses power-of-two sample sizes. Any
        // factor of 1 or less leaves 1, which means full size.
        while (powersOfTwo < idx) {
            powersOfTwo *= 2;
        }

        options.inSampleSize = powersOfTwo;
        // Second pass: decodes the pixels with the chosen sample size.
        options.inJustDecodeBounds = false;

        Bitmap thumbnail = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        thumbnail = fixRotation(thumbnail, filePath);
        return thumbnail;
    }

    /**
     * Create image thumbnail optimized for memory
     *
     * @param contentBytes bytes array to decode and analyze
     * @param size resize to desired size
     * @return bitmap.
     */
    public static Bitmap createImageThumbnailOptimized(byte[] contentBytes, int size) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Same two-pass sampling as the file version. There is no path to read EXIF from, so no
        // rotation is applied here.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(contentBytes, 0 , contentBytes.length,options);

        final float widthShrinkSize = options.outWidth / (float)size;
        final float heightShrinkSize = options.outHeight / (float)size;
        final float idx = Math.min(widthShrinkSize, heightShrinkSize);

        int powersOfTwo = 1;
        while (powersOfTwo < idx) {
            powersOfTwo *= 2;
        }

        options.inSampleSize = powersOfTwo;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(contentBytes, 0 , contentBytes.length, options);
    }


    /**
     * Compresses thumbnail bitmap to JPEG format.
     * @param thumbnail thumbnail bitmap.
     * @return a byte array of JPEG stream.
     */
    public static byte[] compressThumbnailToJPEG(Bitmap thumbnail) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        // Quality 100 keeps the most detail and gives the largest output. JPEG drops any alpha
        // channel.
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        return outputStream.toByteArray();
    }

    /**
     * Rotates a bitmap.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        // Filtering smooths the pixels when the rotation is not a multiple of 90.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Fixes bitmap orientation according to original file orientation.
     * @param photo Bitmap to fix.
     * @param filePath File path of the original photo.
     * @return rotated bitmap, or the original since nothing changed.
     */
    public static Bitmap fixRotation(Bitmap photo, String filePath) {
        Bitmap finalImage = photo;
        try {
            // Only the 90, 180 and 270 rotation tags are handled. A missing tag (0), the mirrored
            // variants, or an unreadable file all leave the bitmap as it was passed.
            ExifInterface exif = new ExifInterface(filePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    finalImage = rotateImage(photo, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    finalImage = rotateImage(photo, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    finalImage = rotateImage(photo, 270);
                    break;
                default:
                    //do nothing.
                    break;
            }
        } catch (IOException e) {
            //do nothing.
        }

        return finalImage;
    }

    /**
     * Save bitmap data to file
     * @param finalBitmap bitmap to save.
     * @param destFile destination file.
     * */
    public static void saveBitmapToFile(Bitmap finalBitmap, File destFile){
        try {
            // Failures are only logged, so the caller cannot tell whether the file was written.
            FileOutputStream out = new FileOutputStream(destFile);
            try {
                finalBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
            } finally {
                out.close();
            }
        } catch (Exception e){
            MPRLog.e(TAG, "saveBitmapToFile: "+e);
            e.printStackTrace();
        }
    }
}
