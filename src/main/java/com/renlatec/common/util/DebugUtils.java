/*
 * Shows a long toast reading "tag: message" through the application context and logs it, but only
 * when the debug level is FULL_DEBUG_BUILD. At any other level it does nothing.
 */
package com.renlatec.common.util;

import android.widget.Toast;

import com.renlatec.common.util.log.MPRLog;

public class DebugUtils {

    public static void debugToast(String tag, String message) {
        if (DebugLevelManager.instance().isDebugBuild()) {
            Toast.makeText(AppContext.get(), tag + ": " + message, Toast.LENGTH_LONG).show();
            MPRLog.d(tag, "DebugUtils: debugToast: " + message);

        }
    }
}
