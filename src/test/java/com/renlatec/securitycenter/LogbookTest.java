package com.renlatec.securitycenter;

import static com.renlatec.securitycenter.SecurityTestSupport.setLock;
import static com.renlatec.securitycenter.SecurityTestSupport.typePin;
import static com.renlatec.securitycenter.SecurityTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.renlatec.logbook.managers.LogbookEntriesManager;
import com.renlatec.logbook.model.LogbookEntry;
import com.renlatec.logbook.util.LogbookUtils;
import com.renlatec.logbook.views.activities.LogbookEntriesActivity;
import com.renlatec.logbook.views.activities.LogbookPhotoActivity;
import com.renlatec.logbook.views.activities.LogbookSettingsActivity;
import com.renlatec.securitycenter.views.activities.InternalAppLockScreenActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;

/** The logbook: an intruder photo on a lock attempt, the list, the full photo, the settings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogbookTest {

    private Application mApp;

    @Before
    public void setUp() throws Exception {
        SecurityTestSupport.freshStart();
        mApp = RuntimeEnvironment.getApplication();
        setLock("123456", 1);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        shadowOf(mApp).grantPermissions(Manifest.permission.CAMERA);
    }

    /** One attempt on the app's lock screen; waits until it is checked (unlocked, or cleared for another try). */
    private void attemptUnlock(String pin) {
        InternalAppLockScreenActivity lock = Robolectric.buildActivity(InternalAppLockScreenActivity.class).setup().get();
        typePin(lock.getWindow().getDecorView(), pin);
        com.andrognito.pinlockview.IndicatorDots dots = SecurityTestSupport.find(lock.getWindow().getDecorView(), com.andrognito.pinlockview.IndicatorDots.class);
        waitFor(() -> lock.isFinishing() || dots.getFilledCount() == 0);
    }

    @Test
    public void wrongPinLeavesAnIntruderPhotoThatTheLogbookShows() throws Exception {
        LogbookEntriesActivity logbook = Robolectric.buildActivity(LogbookEntriesActivity.class).setup().get();
        logbook.findViewById(R.id.btnBottom).performClick();
        waitFor(() -> true);
        assertTrue(com.renlatec.logbook.managers.LogbookCaptureManager.instance().isLogbookEnabled());

        attemptUnlock("000000");
        waitFor(() -> LogbookEntriesManager.instance().getEntries().size() == 1);
        LogbookEntry entry = LogbookEntriesManager.instance().getEntries().get(0);
        assertFalse(entry.lockAttemptInfo.success);
        assertTrue(LogbookUtils.getFileForTimestamp(entry.lockAttemptInfo.timestamp, true).exists());
        assertTrue(LogbookUtils.getFileForTimestamp(entry.lockAttemptInfo.timestamp, false).exists());

        LogbookEntriesActivity list = Robolectric.buildActivity(LogbookEntriesActivity.class).setup().get();
        RecyclerView entries = list.findViewById(R.id.rv_entries);
        waitFor(() -> entries.getAdapter().getItemCount() == 1);
        entries.measure(0, 0);
        entries.layout(0, 0, 1000, 1000);
        entries.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent photo = shadowOf(list).getNextStartedActivity();
        assertEquals(LogbookPhotoActivity.class.getName(), photo.getComponent().getClassName());

        // Robolectric's camera hands over an empty picture: put a real JPEG where the photo went.
        android.graphics.Bitmap face = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(LogbookUtils.getFileForTimestamp(entry.lockAttemptInfo.timestamp, true))) {
            face.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        LogbookPhotoActivity full = Robolectric.buildActivity(LogbookPhotoActivity.class, photo).setup().get();
        assertNotNull(((ImageView) full.findViewById(R.id.ivPhoto)).getDrawable());
    }

    @Test
    public void failedOnlySettingSkipsSuccessfulUnlocks() {
        com.renlatec.logbook.managers.LogbookCaptureManager.instance().setLogbookEnabled(true);
        LogbookSettingsActivity settings = Robolectric.buildActivity(LogbookSettingsActivity.class).setup().get();
        RecyclerView radios = settings.findViewById(R.id.rvCaptureSetting);
        radios.measure(0, 0);
        radios.layout(0, 0, 1000, 1000);
        radios.findViewHolderForAdapterPosition(1).itemView.performClick();

        attemptUnlock("123456");
        waitFor(() -> true);
        assertEquals(0, LogbookEntriesManager.instance().getEntries().size());

        attemptUnlock("654321");
        waitFor(() -> LogbookEntriesManager.instance().getEntries().size() == 1);
    }

    @Test
    public void noFrontCameraKeepsTheLogbookOff() {
        ShadowCamera.clearCameraInfo();

        assertFalse(com.renlatec.logbook.managers.LogbookCaptureManager.instance().setLogbookEnabled(true));
        assertFalse(com.renlatec.logbook.managers.LogbookCaptureManager.instance().isLogbookEnabled());
    }
}
