/*
 * Maps failures to error codes, adding network cases to the ones inherited from
 * DefaultErrorAdapter. The constructor flag picks which server-error code to use, and any
 * unmatched throwable falls through to the parent's mapping.
 */
package com.renlatec.common.network;

import com.renlatec.common.exceptions.NoInternetConnectionException;
import com.renlatec.common.ui.model.DefaultErrorAdapter;
import com.renlatec.common.ui.model.ErrorCodes;
import com.renlatec.common.util.log.MPRLog;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * Class that extends DefaultErrorAdapter to include network specific error messages.
 */
public class NetworkErrorAdapter extends DefaultErrorAdapter {
    private static final String TAG = "NetworkErrorAdapter";
    /**
     * Set once in the constructor. It only affects the code returned for HTTP and I/O failures.
     */
    private boolean mToastOnlyErrors;

    public NetworkErrorAdapter() {
        this(false);
    }

    public NetworkErrorAdapter(boolean toastOnlyErrors) {
        super();
        mToastOnlyErrors = toastOnlyErrors;
    }

    @Override
    public ErrorCodes throwableToErrorCode(Throwable t) {
        MPRLog.d(TAG, "throwableToErrorCode() called with: t = [" + t + "]");

        // Checked before the IOException branch, so a missing connection is reported as
        // NO_INTERNET_CONNECTION even if that exception is an IOException subtype.
        if (t instanceof NoInternetConnectionException) {
            return ErrorCodes.NO_INTERNET_CONNECTION;
        } else if (t instanceof HttpException || t instanceof IOException) {
            return mToastOnlyErrors ? ErrorCodes.SERVER_ERROR_TOAST_ONLY : ErrorCodes.SERVER_ERROR;
        } else {
            return super.throwableToErrorCode(t);
        }
    }
}
