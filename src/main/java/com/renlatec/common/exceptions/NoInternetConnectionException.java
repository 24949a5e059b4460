package com.renlatec.common.exceptions;

import java.io.IOException;

/**
 * Custom exception for "No Internet connection".
 */
public class NoInternetConnectionException extends IOException {
    /**
     * Extends IOException, so code that catches I/O failures also catches this case.
     */
    public NoInternetConnectionException() {
        super();
    }
}
