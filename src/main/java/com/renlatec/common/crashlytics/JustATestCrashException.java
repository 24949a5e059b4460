/*
 * Unchecked exception whose message is always the same fixed text, for raising a deliberate
 * Crashlytics test crash.
 */
package com.renlatec.common.crashlytics;

public class JustATestCrashException extends RuntimeException {
    @Override
    public String getMessage() {
        return "Just for testing Crashlytics";
    }
}
