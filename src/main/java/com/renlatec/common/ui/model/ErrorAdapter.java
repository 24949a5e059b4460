package com.renlatec.common.ui.model;

/**
 * Interface for defining rules for handling errors outside the Error adapter.
 */
public interface ErrorAdapter {

    /**
     * Maps a failure to the error code the UI should display.
     */
    ErrorCodes throwableToErrorCode(Throwable t);
}
