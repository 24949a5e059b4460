/*
 * Stand-in for org.mozilla.focus.utils.StethoWrapper of the Focus browser module, whose source is
 * not in the tree. The real one opens the Stetho debug bridge in debug builds only; this build
 * ships no debug bridge, so there is nothing to open.
 */
package org.mozilla.focus.utils;

import android.app.Application;

public final class StethoWrapper {

    private StethoWrapper() {
    }

    public static void init(Application application) {
        // No debug bridge in this build.
    }
}
