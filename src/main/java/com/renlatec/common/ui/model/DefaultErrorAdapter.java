/*
 * Maps every throwable, including null, to GENERAL_ERROR after logging it at debug level.
 */
package com.renlatec.common.ui.model;

import com.renlatec.common.util.log.MPRLog;

/**
 * Error adapter base implementation.
 */
public class DefaultErrorAdapter implements ErrorAdapter {

    private static final String TAG = "DefaultErrorAdapter";

    @Override
    public ErrorCodes throwableToErrorCode(Throwable t) {
        MPRLog.d(TAG, "throwableToErrorCode() called with: t = [" + t + "]");

        // The throwable's type is never inspected, so callers get the modal general error for
        // every failure.
        return ErrorCodes.GENERAL_ERROR;
    }
}
