/*
 * Checked exception with no message; its constructor discards the app id.
 */
package com.renlatec.old.mypermissions.managers.scriptExecuter;

public class ScriptRegexBugException extends Exception{
    public ScriptRegexBugException(String app_id) {
    }
}
