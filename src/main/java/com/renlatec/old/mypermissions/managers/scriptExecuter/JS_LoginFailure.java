/*
 * Immutable record of a login failure: the reason, service, user id and the associated
 * JS_Response. Its protected constructor limits creation to the package and subclasses.
 */
package com.renlatec.old.mypermissions.managers.scriptExecuter;

@SuppressWarnings("ALL")
public class JS_LoginFailure {
    protected final String reason;
    protected final String service;
    protected final String userId;
    protected final JS_Response response;
    protected JS_LoginFailure(String reason, String service, String userId, JS_Response response) {
        this.reason = reason;
        this.service = service;
        this.userId = userId;
        this.response = response;
    }

}
