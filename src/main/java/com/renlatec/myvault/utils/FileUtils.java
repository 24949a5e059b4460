/*
 * Provides the file and folder helpers used by the vault. They resolve and create the external
 * export and storage folders, the external encrypted folder and the internal decrypted folder.
 * They create files with random UUID names or with unique readable names, and detect file types
 * from content or from the extension. They also share files through a FileProvider, trigger media
 * scans and measure sizes and free space. Unique naming runs through getFileNameFromPath and
 * buildFileNameWithNumber, which add "(n)" before the extension. Most folder getters create the
 * folder on first access, so callers can write into the result right away.
 */
package com.renlatec.myvault.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import androidx.core.content.FileProvider;

import com.j256.simplemagic.ContentInfo;
import com.j256.simplemagic.ContentInfoUtil;
import com.renlatec.common.util.TimeUtils;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.myvault.R;
import com.renlatec.myvault.roomDB.Entity.PhotoEntity;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class FileUtils {

  private static final String TAG = "MyVault";
    private static final int BUFFER_SIZE = 4096;
    /**
     * This value starts with a slash and is appended to a path string. The other folder names
     * below are passed as a child to new File(parent, child), which handles the leading slash.
     */
    private static String PICTURES_FOLDER_NAME = "/RenlaTecExport";

    public static String CAPTURE_IMAGE_VIDEO_DATE_FORMAT = "yyyyMMdd_HHmmss";
    public static String IMAGE_PREFIX = "IMG_";
    public static String VIDEO_PREFIX = "VID_";
    /**
     * Because the dot is unescaped, this matches "IMG_", then one or more digits, then any single
     * character, then the text "null". For example, "IMG_123.null" matches. Matching uses find, so
     * the match may sit anywhere in the path.
     */
    public static String IMAGE_REGEX_PATTERN = FileUtils.IMAGE_PREFIX + "[0-9]+."  + "null";
    public static String VIDEO_REGEX_PATTERN = FileUtils.VIDEO_PREFIX + "[0-9]+." + "null";
    /**
     * Matches a bracketed number followed by any character, such as the "(2)." that
     * buildFileNameWithNumber inserts before an extension.
     */
    public static String IDENTICAL_FILES_PATTERN = "\\([0-9]+\\).";

    public static final String DEFAULT_IMAGE_MIME_TYPE_EXTENSION = "jpg";
    public static final String DEFAULT_VIDEO_MIME_TYPE_EXTENSION = "mp4";

    public static final String LEGACY_PHOTO_AND_VIDEO_DIRECTORY = ".myvault_encrypted/Photos & Videos";
    public static final String LEGACY_CARDS_AND_IDS_DIRECTORY = ".myvault_encrypted/Cards & IDs";

    private static String FILES_FOLDER_NAME = "/RenlaTecExportFiles";
    private static String CONTACTS_FOLDER_NAME = "/Contacts";
    private static String NOTES_FOLDER_NAME = "/Notes";
    private static String PASSWORDS_FOLDER_NAME = "/Passwords";

    /**
     * Returns the export folder under the shared Pictures directory. mkdirs also creates any
     * missing parent folders, and its result is not checked.
     */
    public static File getAppPicturesDirectory() {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString();
        path = path + PICTURES_FOLDER_NAME;
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    /**
     * Root of the export folders for files. The contacts, notes and passwords getters each call
     * this first, so the root exists before they create their own subfolder.
     */
    public static File getAppStorageDirectory() {
        String path = getExternalStorageDirectoryPath() + FILES_FOLDER_NAME;
        File folder = new File(path);

        if (!folder.exists()) {
            folder.mkdirs();
        }
        return folder;
    }

    public static File getContactsStorageDirectory() {
        File appStorageDir = getAppStorageDirectory();
        File contactsDir = new File(appStorageDir, CONTACTS_FOLDER_NAME);
        if (!contactsDir.exists()) {
            contactsDir.mkdirs();
        }
        return contactsDir;
    }

    public static File getNotesStorageDirectory() {
        File appStorageDir = getAppStorageDirectory();
        File notesDir = new File(appStorageDir, NOTES_FOLDER_NAME);
        if (!notesDir.exists()) {
            notesDir.mkdirs();
        }
        return notesDir;
    }

    public static File getPasswordsStorageDirectory() {
        File appStorageDir = getAppStorageDirectory();
        File passwordDir = new File(appStorageDir, PASSWORDS_FOLDER_NAME);
        if (!passwordDir.exists()) {
            passwordDir.mkdirs();
        }
        return passwordDir;
    }


    /**
     * Returns the external encrypted folder, creating it with mkdir, which needs the storage root
     * to exist. The empty .nomedia file tells the media scanner to skip the folder. A failure to
     * create that file is only printed, and the folder is still returned.
     */
    public static File getExternalEncryptedFolder() {
        File folder = new File(Environment.getExternalStorageDirectory(), EXTERNAL_ENCRYPTED_FOLDER_NAME);
        if (!folder.exists()) {
            folder.mkdir();
        }
        File nomedia = new File(folder, ".nomedia");
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return folder;
    }

    /**
     * These two getters only build the older folder paths. Unlike the others, they never create
     * anything, so callers must check whether the folder exists.
     */
    public static File getExternalMwcPhotosAndVideosFolder() {
        return new File(Environment.getExternalStorageDirectory(), LEGACY_PHOTO_AND_VIDEO_DIRECTORY);
    }

    public static File getExternalMwcCardsAndIdsFolder() {
        return new File(Environment.getExternalStorageDirectory(), LEGACY_CARDS_AND_IDS_DIRECTORY);
    }

    public static String getExternalStorageDirectoryPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    private static final String INTERNAL_DECRYPTED_FOLDER_NAME = "large_decrypted";

    /**
     * Folder inside the app's private files directory where decrypted copies, new captures and
     * temporary files are written. It is created on first use.
     */
    public static File getInternalDecryptedFolder(Context context) {
        File folder = new File(context.getFilesDir(), INTERNAL_DECRYPTED_FOLDER_NAME);
        if (!folder.exists()) {
            folder.mkdir();
        }
        return folder;
    }

    /**
     * File.delete removes a directory only when it is empty, so the direct children are deleted
     * first. Any child folder that still holds files is left in place, and then the final delete
     * of the folder returns false.
     */
    public static void deleteInternalDecryptedFolder(Context context) {
        File folder = new File(context.getFilesDir(), INTERNAL_DECRYPTED_FOLDER_NAME);
        if (folder.exists()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File file : files) {
                    file.delete();
                }
            }
            folder.delete();
        }
    }

    /**
     * Each encrypted file gets a random UUID name in the external encrypted folder, so the name
     * reveals nothing about the content.
     */
    public static File createNewEncryptFile() throws IOException {
        File file = new File(getExternalEncryptedFolder().getPath(), UUID.randomUUID().toString());
        file.createNewFile();
        return file;
    }

    public static File createNewTempHiddenFile(Context context) throws IOException {
        return createDecryptFile(getInternalDecryptedFolder(context).getPath(), UUID.randomUUID().toString());
    }

    /**
     * createNewFile does nothing if the file already exists, so the existing file is returned
     * untouched.
     */
    public static File createDecryptFile(String decryptFolderPath, String decryptName) throws IOException {
        File file = new File(decryptFolderPath, decryptName);
        file.createNewFile();
        return file;
    }

    private static final String EXTERNAL_ENCRYPTED_FOLDER_NAME = "vault_encrypted";

    /**
     * Despite the name, this is true whenever the path contains a '/' anywhere, since lastIndexOf
     * returns -1 only when there is none. For example, "a/b.jpg" gives true and "b.jpg" gives
     * false. A null path throws.
     */
    public static boolean isPathEndsWithSlash(String path) {
        int dotPos = path.lastIndexOf('/');
        return (dotPos + 1 > 0);
    }

    public static boolean deleteFileFromStorage(String filePath) throws SecurityException {
        boolean result = false;
        if (filePath != null) {
            File file = new File(filePath);
            if (file.exists()) {
                result = file.delete();
            }
        }
        return result;
    }

    /**
     * Get file name from a given path, with extension
     *
     * @param filesList files path
     * @return list of names
     */
    public static ArrayList<String> getShareFileNames(ArrayList<String> filesList) {
        // Names are made unique only within the returned list: if two paths both reduce to
        // "x.jpg", the results are "x.jpg" and "x(1).jpg". The order of the input is kept.
        ArrayList<String> finalFileNameList = new ArrayList<>();
        for (String filePath : filesList) {
            String fileName = getFileNameFromPath(filePath);
            if (fileName != null) {
                filePath = fileName;
            }
            int counter = 0; // used to check with number to add with the file name if needed
            StringBuilder uniqueFileName = new StringBuilder(filePath);
            // The counter goes up until the numbered name is no longer taken. A third "x.jpg"
            // tries "x(1).jpg", finds it taken, then settles on "x(2).jpg".
            while (finalFileNameList.contains(uniqueFileName.toString())) {
                counter = counter + 1;
                uniqueFileName = buildFileNameWithNumber(filePath, counter);
            }
            finalFileNameList.add(uniqueFileName.toString());
        }
        return finalFileNameList;
    }

    /**
     * Unlike getShareFileNames, this checks for clashes on disk in decryptedPath. It returns only
     * the first free name, without creating any file.
     */
    public static String getUnHideFileName(String filePath, String decryptedPath) {
        String fileName = getFileNameFromPath(filePath);
        if (fileName != null) {
            filePath = fileName;
        }
        int counter = 0; // used to check with number to add with the file name if needed
        File f = new File(decryptedPath, filePath);
        StringBuilder decryptedName = new StringBuilder(filePath);
        while (f.exists()) {
            counter = counter + 1;
            decryptedName = buildFileNameWithNumber(filePath, counter);
            f = new File(decryptedPath, decryptedName.toString());
        }
        return f.getName();
    }

    /**
     * Inserts "(n)" before the last dot, so "a.b.jpg" with 2 gives "a.b(2).jpg". A name without a
     * dot gets "(n)" appended at the end.
     */
    private static StringBuilder buildFileNameWithNumber(String fileName, int number) {
        StringBuilder finalFileName;
        int index = fileName.lastIndexOf(".");
        if (index >= 0) {
            String name = fileName.substring(0, index);
            String ext = fileName.substring(index + 1);
            finalFileName = new StringBuilder(name).append("(").append(number).append(")").append(".").append(ext);
        } else { // this case for folders
            finalFileName = new StringBuilder(fileName).append("(").append(number).append(")");
        }
        return finalFileName;
    }

  /**
   * Returns null rather than an empty list when the path is not a readable directory, so callers
   * must check for null.
   */
  public static ArrayList<File> getExternalStorageFiles(String storagePath) {
      File file = new File(storagePath);
      File[] files = file.listFiles();
      ArrayList<File> filesList = null;
      if (files != null) {
          filesList = new ArrayList<File>(Arrays.asList(files));
      }
      return filesList;
  }

    /**
     * Same as the String version, but also returns null for a null or non-existent folder.
     */
    public static ArrayList<File> getExternalStorageFiles(File storagePath) {
        ArrayList<File> filesList = null;
        if (storagePath != null && storagePath.exists()) {
            File[] files = storagePath.listFiles();
            if (files != null) {
                filesList = new ArrayList<File>(Arrays.asList(files));
            }
        }
        return filesList;
    }

    /**
     * Extract the file name from url Path
     *
     * @param path , this method will be used on the saved path, which includes file path
     * @return the file name, or an empty string if the file does not exist
     */
    public static String getFileName(String path) {
        String fileName = "";
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                fileName = file.getName();
            }
        }
        return fileName;
    }

    /**
     * Replaces the text after the last dot. For example, "clip.dat" with "mp4" gives "clip.mp4" in
     * the same parent folder. Only a File object is built; nothing is renamed on disk.
     */
    public static File changeExtension(File f, String newExtension) throws Exception {
        int i = f.getName().lastIndexOf('.');

        String name = f.getName().substring(0, i);

        return new File(f.getParent() + "/" + name + "." + newExtension);
    }

    /**
     * Extract the file name from url Path, or get the original name if the path contains no slash
     *
     * @param path , this method will be used on the saved path, which includes file path
     * @return the file name
     */
    public static String getFileNameFromPath(String path) {
        String fileName = path;
        // Paths without any '/' are returned unchanged. Others are reduced to a file name by the
        // platform's URL-based name guesser.
        if (isPathEndsWithSlash(path)) {
            fileName = URLUtil.guessFileName(path, null, null);
        }
        return fileName;
    }

    /**
     * Chooses the image or video name pattern from the media type and tests the path against it.
     */
    public static boolean isRenlaTecFileWithNullExtention(String filePath, PhotoEntity.MediaType fileType) {
        boolean result = false;
        if (filePath != null) {
            String regexPattern = "";
            if (fileType == PhotoEntity.MediaType.IMAGE) {
                regexPattern = FileUtils.IMAGE_REGEX_PATTERN;
            } else if (fileType == PhotoEntity.MediaType.VIDEO) {
                regexPattern = FileUtils.VIDEO_REGEX_PATTERN;
            }
            result = isFileMatchPattren(filePath, regexPattern);
        }
        return result;
    }

    /**
     * Returns false, after logging, when the pattern does not compile, so a bad pattern never
     * throws to the caller.
     */
    public static boolean isFileMatchPattren(String imagePath, String regexPattern) {
        boolean result = false;
        try {
            Pattern pattern = Pattern.compile(regexPattern);
            Matcher matcher = pattern.matcher(imagePath);
            result = matcher.find();
        } catch (PatternSyntaxException e) {
            MPRLog.e(TAG, "FileUtils: isFileMatchPattren(): ", e);
        }
        return result;
    }

    /**
     * Detects the type from the file's bytes with simplemagic rather than from its name, then maps
     * that MIME type to an extension. For example, "image/png" gives "png". Returns null when
     * neither step finds a match.
     */
    public static String getMimeTypeExtension(File file) throws IOException {
        String mimeTypeExtension = null;
        ContentInfoUtil util = new ContentInfoUtil();
        ContentInfo info = util.findMatch(file);

        if (info != null) {
            MPRLog.d(TAG, "FileUtils: getMimeTypeExtension(): info " + info.toString());
            if (info.getMimeType() != null) {
                mimeTypeExtension = MimeTypeMap.getSingleton().getExtensionFromMimeType(info.getMimeType());
            }
        }
        return mimeTypeExtension;
    }

    public enum FileType {
        IMAGE, VIDEO, UNKNOWN
    }

    /**
     * Classifies by the top-level part of the detected MIME type: "image/..." gives IMAGE,
     * "video/..." gives VIDEO, and anything else or nothing found gives UNKNOWN.
     */
    public static FileType getFileTypeFromContentInfo(File file) throws IOException {
        ContentInfoUtil util = new ContentInfoUtil();
        ContentInfo info = util.findMatch(file);

        if (info != null && info.getMimeType() != null) {
            MPRLog.d(TAG, "FileUtils: getMimeTypeExtension(): info " + info.toString());
            String mimeType = info.getMimeType();
            if (mimeType.startsWith("image")) {
                return FileType.IMAGE;
            } else if (mimeType.startsWith("video")) {
                return FileType.VIDEO;
            }
        }
        return FileType.UNKNOWN;
    }

    /**
     * The scan runs asynchronously. The callback fires once per path and only logs whether a media
     * URI was produced, so the method returns before any scan finishes.
     */
    public static void scanMediaFiles(Context context, String[] paths) {
        MPRLog.i(TAG, "FileUtils: scanMediaFiles(): scan files");
        MediaScannerConnection.scanFile(context,
                paths, null,
                (path, uri) -> {
                    if (uri != null) {
                        MPRLog.i(TAG, "FileUtils: scanMediaFile(): onScanCompleted(): successfully scan file path " + path);
                    } else {
                        MPRLog.e(TAG, "FileUtils: scanMediaFile(): onScanCompleted(): failed to scan file path " + path);
                    }
                });
    }

    /**
     * Decides from the file name's extension only, unlike the content-based checks above. An
     * unknown extension gives a null type, which counts as not media.
     */
    public static boolean checkIfMediaFile(String path){
        String mimeType = URLConnection.guessContentTypeFromName(path);
        boolean isMediaFile = !TextUtils.isEmpty(mimeType) && (mimeType.startsWith("image") || mimeType.startsWith("video"));
        MPRLog.d(TAG, "FileUtils: checkIfMediaFile(): checking path = " + path +  " found mime type = " + mimeType + " isMediaFile = " + isMediaFile);
        return isMediaFile;
    }

    /**
     * Find the mime type of the file, and replace the extension of the file with it
     *
     * @param file , the file to rename
     */
    public static void fixMimeTypeExtension(File file) throws Exception {
        String mimeTypeExtension = getMimeTypeExtension(file);
        if (mimeTypeExtension != null) {
            File newNameFile = changeExtension(file, mimeTypeExtension);
            file.renameTo(newNameFile);
            MPRLog.i(TAG, "FileUtils: fixMimeTypeExtension(): file name after replace " + newNameFile.getName());
        } else {
            MPRLog.e(TAG, "FileUtils: fixMimeTypeExtension(): mime type extension is null");
        }
    }

    /**
     * The authority comes from a string resource and must match the FileProvider declared for the
     * app, otherwise getUriForFile throws.
     */
    public static Uri createUriFromFile(Context context, File file) throws Exception {
        String authority = context.getString(R.string.file_provider_authorities);
        return FileProvider.getUriForFile(context,authority , file);
    }

    /**
     * A file that the FileProvider refuses with IllegalArgumentException, typically one outside
     * its configured folders, is skipped and the rest are still converted. Any other exception
     * ends the whole call.
     */
    public static ArrayList<Uri> createUriFromFiles(Context context, ArrayList<File> filesList) throws Exception {
        ArrayList<Uri> uriArrayList = new ArrayList<>();
        for (File file : filesList) {
            try {
                Uri uri = createUriFromFile(context, file);
                if (uri != null) {
                    uriArrayList.add(uri);
                }
            } catch (IllegalArgumentException illegalArgumentException) {
                illegalArgumentException.printStackTrace();
            }
        }
        return uriArrayList;
    }

    /**
     * Creates an empty file in the internal decrypted folder with a readable capture name and the
     * default extension for the media type, ready to receive the captured image or video.
     */
    public static File createImageVideoCaptureFile(Context context, PhotoEntity.MediaType mediaType) throws IOException, SecurityException {
        File fileParent = getInternalDecryptedFolder(context);
        String fileName = getImageVideoFileName(mediaType, null, true);
        File file = new File(fileParent, fileName);
        file.createNewFile();
        return file;
    }

    /**
     * Builds the prefix, then either the capture time formatted as yyyyMMdd_HHmmss or raw epoch
     * milliseconds, then the extension. For example, an image with no extension given gets "IMG_"
     * plus the formatted time plus ".jpg". Any media type other than IMAGE is named as a video.
     */
    private static String getImageVideoFileName(PhotoEntity.MediaType mediaType, String mimeTypeExtension, boolean isReadableName) {
        String fileExtension;
        if (mimeTypeExtension != null) {
            fileExtension = mimeTypeExtension;
        } else {
            if (mediaType == PhotoEntity.MediaType.IMAGE) {
                fileExtension = DEFAULT_IMAGE_MIME_TYPE_EXTENSION;
            } else {
                fileExtension = DEFAULT_VIDEO_MIME_TYPE_EXTENSION;
            }

        }
        String fileNameWithoutExtension = String.valueOf(System.currentTimeMillis());
        String fileName = TimeUtils.getFormattedDate(System.currentTimeMillis(), CAPTURE_IMAGE_VIDEO_DATE_FORMAT);
        StringBuilder sb = new StringBuilder();
        if (mediaType == PhotoEntity.MediaType.IMAGE) {
            sb.append(IMAGE_PREFIX);
        } else {
            sb.append(VIDEO_PREFIX);
        }
        if (isReadableName){
            sb.append(fileName);
        }else {
            sb.append(fileNameWithoutExtension);
        }
        sb.append(".").append(fileExtension);
        return sb.toString();
    }

    /**
     * Appends the extension detected from the file's content to filePath. For example, "abc" with
     * detected "png" gives "abc.png". Returns null when nothing is detected.
     */
    public static String buildFileNameWithExtension(File encryptFile, String filePath) throws Exception {
        String mimeTypeExtension = FileUtils.getMimeTypeExtension(encryptFile);
        StringBuilder fileName = new StringBuilder();
        if (mimeTypeExtension != null) {
            fileName.append(filePath);
            fileName.append(".").append(mimeTypeExtension);
            return fileName.toString();
        }
        return null;
    }

    public static boolean isFileExistInStorage(String path) {
        boolean isExists = false;
        if (path != null) {
            File file = new File(path);
            isExists = file.exists();
        }
        return isExists;
    }

    /* Checks if external storage is available */
    public static boolean externalMemoryAvailable() {
        String externalStorageState = Environment.getExternalStorageState();
        return externalStorageState.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Adds up the sizes of all regular files below the folder, descending into each subfolder
     * recursively. Passing a plain file gives 0, because listFiles returns null for anything that
     * is not a directory.
     */
    public static long getTotalMemorySize(File file) {
        long totalSize = 0;
        if (file.exists()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    totalSize += child.isFile() ? child.length() : getTotalMemorySize(child);
                }
            }
        }
        return totalSize;
    }

    /* Gets the number of available bytes on External storage */
    @SuppressWarnings("deprecation")
    public static long getAvailableExternalMemorySize() {
        if (externalMemoryAvailable()) {
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(externalStorageDirectory.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            // Free space is the number of blocks available to the app times the block size. For
            // example, 1000 blocks of 4096 bytes give 4,096,000 bytes. When storage is not
            // mounted, the result is 0.
            return availableBlocks * blockSize;
        } else {
            return 0;
        }
    }

    /**
     * The comparison is strict, so needing exactly the available number of bytes returns false.
     */
    public static boolean checkAvailableMemorySize(long sizeToCheck) {
        return getAvailableExternalMemorySize() > sizeToCheck;
    }
}
