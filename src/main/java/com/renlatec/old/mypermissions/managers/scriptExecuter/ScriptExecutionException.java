/*
 * Checked exception with the four standard Exception constructors: none, message, message with
 * cause, and cause.
 */
package com.renlatec.old.mypermissions.managers.scriptExecuter;

public class ScriptExecutionException extends Exception {

    /**
     * A fixed serialVersionUID keeps the serialized form compatible for as long as this value
     * stays unchanged.
     */
    private static final long serialVersionUID = 5480160346427219193L;

    @SuppressWarnings({"unused", "WeakerAccess"})
    public ScriptExecutionException() {
        super();
    }

    @SuppressWarnings("unused")
    public ScriptExecutionException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public ScriptExecutionException(String detailMessage) {
        super(detailMessage);
    }

    public ScriptExecutionException(Throwable throwable) {
        super(throwable);
    }
}
