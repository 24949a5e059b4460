package com.renlatec.old.mypermissions.utils.TempLogger;

public interface TempLogging {
    void l(Exception e);

    void l(String message);
}
