package com.renlatec.old.mypermissions.utils.TempLogger;

import com.renlatec.common.util.log.MPRLog;

public class TempLoggerImpl implements TempLogging {

    @Override
    public void l(String message) {
        MPRLog.d("TempLogger", message);
    }

    @Override
    public void l(Exception e) {
        MPRLog.d("", "", e);
    }
}
