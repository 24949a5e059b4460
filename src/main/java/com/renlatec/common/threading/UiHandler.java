/*
 * Creates one Handler bound to the main looper on first use and shares it; synchronized so only
 * one is ever created.
 */
package com.renlatec.common.threading;

import android.os.Handler;
import android.os.Looper;

public class UiHandler {
    private static Handler sUiHandler;

    public static synchronized Handler get() {
        if (sUiHandler == null) {
            sUiHandler = new Handler(Looper.getMainLooper());
        }

        return sUiHandler;
    }
}
