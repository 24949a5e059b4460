/*
 * Sets FLAG_SECURE on the window, which blocks screenshots and screen recording, only when the
 * level is exactly PRODUCTION. The flag is not set at USER_SUPPORT, FULL_DEBUG_BUILD or NONE.
 */
package com.renlatec.common.util;

import android.view.Window;
import android.view.WindowManager;

public class FlagSecureHelper {

    public static void setFlagSecure(Window window) {
        if (DebugLevelManager.instance().isProduction()) {
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_SECURE,
                    WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
