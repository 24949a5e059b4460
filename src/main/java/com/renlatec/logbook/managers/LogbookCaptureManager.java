package com.renlatec.logbook.managers;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import androidx.core.content.ContextCompat;

import com.renlatec.common.util.AppContext;
import com.renlatec.common.util.log.MPRLog;
import com.renlatec.logbook.model.LogbookEntry;
import com.renlatec.logbook.preferences.LogbookPrefs;
import com.renlatec.logbook.util.LogbookUtils;
import com.renlatec.securitycenter.managers.LockScreenEvents;
import com.renlatec.securitycenter.models.LockAttemptInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import io.reactivex.android.schedulers.AndroidSchedulers;

/**
 * Takes the intruder photo: on each lock attempt that the capture setting covers (all attempts, or
 * failed ones only) it takes a front camera photo and a thumbnail and adds a logbook entry. Works
 * while the logbook is enabled and the camera permission is granted.
 */
public class LogbookCaptureManager {

    private static final String TAG = "LogbookCaptureManager";
    private static final int THUMB_SIZE = 160;
    private static final int DUMMY_TEXTURE_NAME = 10;

    private static LogbookCaptureManager sInstance;

    public static synchronized LogbookCaptureManager instance() {
        if (sInstance == null) {
            sInstance = new LogbookCaptureManager();
        }
        return sInstance;
    }

    /**
     * Turns the logbook on or off; off also clears its entries. Returns false, and leaves it off,
     * when the device has no front camera.
     */
    public boolean setLogbookEnabled(boolean enabled) {
        MPRLog.d(TAG, "setLogbookEnabled() called with: enabled = [" + enabled + "]");
        if (enabled && findFrontCamera() < 0) {
            LogbookPrefs.instance().LOGBOOK_ENABLED.set(false);
            return false;
        }
        LogbookPrefs.instance().LOGBOOK_ENABLED.set(enabled);
        if (!enabled) {
            LogbookEntriesManager.instance().debugClearAll();
        }
        return true;
    }

    public boolean isLogbookEnabled() {
        return LogbookPrefs.instance().LOGBOOK_ENABLED.get();
    }

    public boolean areCameraPermissionsGranted() {
        return ContextCompat.checkSelfPermission(AppContext.get(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void onLockAttempt(LockAttemptInfo info) {
        if (!isLogbookEnabled() || !areCameraPermissionsGranted()) {
            return;
        }
        boolean failedOnly = LogbookPrefs.LOGBOOK_CAPTURE_FAILED.equals(LogbookPrefs.instance().LOGBOOK_CAPTURE_SETTING.get());
        if (failedOnly && info.success) {
            return;
        }
        int cameraId = findFrontCamera();
        if (cameraId < 0) {
            return;
        }
        takePhoto(cameraId, info);
    }

    private void takePhoto(int cameraId, LockAttemptInfo info) {
        Camera camera = null;
        try {
            camera = Camera.open(cameraId);
            camera.setPreviewTexture(new SurfaceTexture(DUMMY_TEXTURE_NAME));
            camera.startPreview();
            final Camera openCamera = camera;
            camera.takePicture(null, null, (data, cam) -> {
                try {
                    savePhoto(data, info);
                } finally {
                    openCamera.stopPreview();
                    openCamera.release();
                }
            });
        } catch (IOException | RuntimeException e) {
            MPRLog.e(TAG, "takePhoto: camera failed", e);
            if (camera != null) {
                camera.release();
            }
        }
    }

    private void savePhoto(byte[] jpeg, LockAttemptInfo info) {
        File photo = LogbookUtils.getFileForTimestamp(info.timestamp, true);
        File thumb = LogbookUtils.getFileForTimestamp(info.timestamp, false);
        try {
            write(photo, jpeg);
            Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            if (bitmap != null) {
                Bitmap small = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE * bitmap.getHeight() / Math.max(1, bitmap.getWidth()), true);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                small.compress(Bitmap.CompressFormat.JPEG, 80, out);
                write(thumb, out.toByteArray());
            } else {
                write(thumb, jpeg);
            }
        } catch (IOException e) {
            MPRLog.e(TAG, "savePhoto: could not write the photo", e);
            return;
        }
        LogbookEntry entry = new LogbookEntry();
        entry.lockAttemptInfo = info;
        LogbookEntriesManager.instance().addEntry(entry);
    }

    private static void write(File file, byte[] data) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    private static int findFrontCamera() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return i;
            }
        }
        return -1;
    }

    private LogbookCaptureManager() {
        // The camera is opened on the main thread, where its callbacks then arrive.
        LockScreenEvents.instance().getLockAttemptObservable()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onLockAttempt, e -> MPRLog.e(TAG, "lock attempt events failed", e));
    }
}
