/*
 * Error kinds shown to the user, each pairing a default display style, toast or modal, with a
 * string resource for the message; callers read both through the getters to decide how and what to
 * show.
 */
package com.renlatec.common.ui.model;

import com.renlatec.common.R;
import com.renlatec.common.resource.StringModel;

/**
 * General error definitions.
 */
public enum ErrorCodes {

    NO_INTERNET_CONNECTION(DisplayType.TOAST, new StringModel(R.string.renlatec_internet_connection_error)),
    SERVER_ERROR(DisplayType.MODAL, new StringModel(R.string.renlatec_server_error)),
    /**
     * Same text as SERVER_ERROR but shown as a toast instead of a modal.
     */
    SERVER_ERROR_TOAST_ONLY(DisplayType.TOAST, new StringModel(R.string.renlatec_server_error)),
    GENERAL_ERROR(DisplayType.MODAL, new StringModel(R.string.renlatec_general_error)),
    GENERAL_ERROR_TOAST_ONLY(DisplayType.TOAST, new StringModel(R.string.renlatec_general_error));

    private DisplayType mDefaultDisplayType;
    private StringModel mDefaultErrorText;

    public DisplayType getDisplayType() {
        return mDefaultDisplayType;
    }

    /**
     * Suggested default error text for error representation;
     */
    public StringModel getErrorText() {
        return mDefaultErrorText;
    }

    /**
     * Constants are built once when the class loads, so each getter hands every caller the same
     * StringModel instance.
     */
    ErrorCodes(DisplayType defaultDisplayType, StringModel defaultErrorText) {
        mDefaultDisplayType = defaultDisplayType;
        mDefaultErrorText = defaultErrorText;
    }

    public enum DisplayType {
        TOAST, MODAL
    }
}
