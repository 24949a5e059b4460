package com.renlatec.old.mypermissions.utils.TempLogger;

public class TempLoggerEmptyImpl implements TempLogging {

    @Override
    public void l(String message) {}

    @Override
    public void l(Exception e) {}
}
