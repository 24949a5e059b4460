/*
 * Wraps one final app id. Its only constructor is private, so code outside this class cannot call
 * new on it.
 */
package com.renlatec.old.mypermissions.managers.scriptExecuter;

@SuppressWarnings({"unused", "WeakerAccess"})
public class JS_AppId {
    final public String appId;
    private JS_AppId(String appId) {
        this.appId = appId;
    }
}
