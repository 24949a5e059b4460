/*
 * Unchecked exception offering the four usual RuntimeException constructors, each passing its
 * message and cause unchanged to the superclass.
 */
package com.renlatec.common.mypermissions.core.exceptions;

public class MustNeverHappenException extends RuntimeException {
    public MustNeverHappenException() {
        super();
    }

    public MustNeverHappenException(String message) {
        super(message);
    }

    public MustNeverHappenException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public MustNeverHappenException(Throwable throwable) {
        super(throwable);
    }
}
