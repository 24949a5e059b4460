/*
 * Concrete JavascriptCallbackBridgeBase whose only constructor is protected, so only the package
 * and subclasses can create it.
 */
package com.renlatec.old.mypermissions.managers.scriptExecuter;

public class JavascriptCallbackBridge extends JavascriptCallbackBridgeBase {

    protected JavascriptCallbackBridge(){}
}
