/*
 * Stand-in for org.mozilla.focus.web.CleanupSessionObserver of the Focus browser module, whose
 * source is not in the tree. Erases the browsing data once the last session is gone.
 */
package org.mozilla.focus.web

import android.content.Context
import mozilla.components.browser.session.SessionManager

class CleanupSessionObserver(private val context: Context) : SessionManager.Observer {
    override fun onAllSessionsRemoved() {
        WebViewProvider.performCleanup(context)
    }
}
