/*
 * Unchecked exception offering the four usual RuntimeException constructors, each passing its
 * message and cause unchanged to the superclass.
 */
package com.renlatec.common.mypermissions.core.exceptions;

public class BadImplementationException extends RuntimeException {

    public BadImplementationException() {
        super();
    }

    public BadImplementationException(String message) {
        super(message);
    }

    public BadImplementationException(String message, Throwable throwable) {
        super(message, throwable);
    }

    public BadImplementationException(Throwable throwable) {
        super(throwable);
    }

}
