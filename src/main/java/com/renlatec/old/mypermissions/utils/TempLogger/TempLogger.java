package com.renlatec.old.mypermissions.utils.TempLogger;

import com.renlatec.common.util.DebugLevelManager;

public class TempLogger {

    private static TempLogging impl = DebugLevelManager.instance().isProduction() ? new TempLoggerEmptyImpl() : new TempLoggerImpl();

    public static void l(String message) {
        impl.l(message);
    }

    public static void l(Exception e) {
        impl.l(e);
    }
}
