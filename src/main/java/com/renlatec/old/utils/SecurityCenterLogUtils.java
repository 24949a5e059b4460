package com.renlatec.old.utils;

import com.renlatec.common.util.log.MPRLog;

/**
 * Log calls of the legacy security centre code.
 */
public class SecurityCenterLogUtils {

    public static void d(String tag, String msg) {
        MPRLog.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        MPRLog.e(tag, msg);
    }
}
