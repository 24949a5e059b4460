package com.renlatec.common.mypermissions.core.interfaces;

/**
 * Interface for handling activity back pressed, in order to make the reaction to the back action
 * less trivial than simply going back to the previous screen.
 *
 */
public interface IBackOverride {

    /**
     * The implementor decides the whole reaction to a back press.
     */
    void onBackPressed();
}
