/*
 * JS_Response subclass that adds an exception string and its message. Both are set once in the
 * protected constructor, while the status code, message and headers go to the superclass.
 */
package com.renlatec.old.mypermissions.managers.scriptExecuter;

import java.util.List;
import java.util.Map;

@SuppressWarnings("ALL")
public class JS_ErrorResponse extends JS_Response {
    protected final String exception;
    protected final String exceptionMessage;

    protected JS_ErrorResponse(int statusCode,String statusMessage, Map<String, List<String>> headers, String exception, String exceptionMessage) {
        super(statusCode, statusMessage, headers);
        this.exception = exception;
        this.exceptionMessage = exceptionMessage;
    }
}
