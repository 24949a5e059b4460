/*
 * Carries a loading flag and an optional error wrapped in an Event for a view; the three factories
 * build the usual success, loading and error states.
 */
package com.renlatec.common.ui.model;

import com.renlatec.common.arch.Event;

/**
 * Model used for loading and error states on views.
 *
 * Note: Should not be used outside ui level.
 */
public class ProgressState {

    public boolean mLoading;
    public Event<ErrorCodes> mErrorState;

    public static ProgressState createSuccess() {
        return new ProgressState(false, null);
    }

    public static ProgressState createLoading() {
        return new ProgressState(true, null);
    }

    public static ProgressState createError(ErrorCodes errorCode) {
        return new ProgressState(false, errorCode);
    }

    public ProgressState(boolean loading, ErrorCodes errorState) {
        mLoading = loading;
        // A null error code leaves mErrorState null, so success and loading states carry no event;
        // a non-null code is wrapped in a new Event.
        if (errorState == null) {
            mErrorState = null;
        } else {
            mErrorState = new Event<>(errorState);
        }
    }

    @Override
    public String toString() {
        return "mLoading: " + mLoading + " mErrorState: " + mErrorState;
    }
}
