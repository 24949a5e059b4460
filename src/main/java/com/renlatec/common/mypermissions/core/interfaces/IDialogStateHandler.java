package com.renlatec.common.mypermissions.core.interfaces;

/**
 * Keeps track of whether a dialog is currently shown.
 */
public interface IDialogStateHandler {
    /**
     * isDialogShown is expected to report the last value set here.
     */
    void setIsDialogShown(boolean isDialogShown);
    boolean isDialogShown();
}
