/*
 * Vibrates the device once for a fixed 500 ms. It uses the one-shot VibrationEffect API on Android
 * O and later, and the older duration-only call on earlier versions.
 */
package com.renlatec.common.util;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.renlatec.common.util.log.MPRLog;

public class VibrateUtil {

    private static final String TAG = "VibrateUtil";
    /**
     * Duration in milliseconds, shared by both API branches.
     */
    private static final int VIBRATE_DURATION_SHORT = 500;

    public static void shortVibrate() {
        Vibrator v = (Vibrator) AppContext.get().getSystemService(Context.VIBRATOR_SERVICE);
        // A device without a vibrator gets only an error log and no vibrate call.
        if (!v.hasVibrator()) {
            MPRLog.e(TAG, "shortVibrate: no vibrator available");
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            v.vibrate(VibrationEffect.createOneShot(VIBRATE_DURATION_SHORT, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            //deprecated in API 26
            v.vibrate(VIBRATE_DURATION_SHORT);
        }
    }
}
