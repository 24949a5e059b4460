package com.renlatec.common.util.log;

import android.util.Log;

import androidx.lifecycle.LiveData;

import com.renlatec.common.util.DebugLevelManager;

/**
 * The app's logging facade over {@link android.util.Log}. Sensitive values are logged only outside production.
 */
public final class MPRLog {

    private MPRLog() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void v(String tag, String msg, Throwable tr) {
        Log.v(tag, String.valueOf(msg), tr);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg, Throwable tr) {
        Log.d(tag, String.valueOf(msg), tr);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg, Throwable tr) {
        Log.i(tag, String.valueOf(msg), tr);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg, Throwable tr) {
        Log.w(tag, String.valueOf(msg), tr);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void debugLogSensitive(String tag, String msg) {
        if (!DebugLevelManager.instance().isProduction()) {
            d(tag, msg);
        }
    }

    public static void logLiveDataForever(String tag, String name, LiveData<?> liveData) {
        liveData.observeForever(value -> d(tag, name + " changed: " + value));
    }
}
