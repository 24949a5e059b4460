/*
 * Stand-in for org.mozilla.focus.telemetry.TelemetrySessionObserver of the Focus browser module,
 * whose source is not in the tree. Reports each new browsing session to the host app.
 */
package org.mozilla.focus.telemetry

import mozilla.components.browser.session.Session
import mozilla.components.browser.session.SessionManager
import org.mozilla.focus.FocusApplicationWrapper

class TelemetrySessionObserver : SessionManager.Observer {
    override fun onSessionAdded(session: Session) {
        FocusApplicationWrapper.onSessionStart()
    }
}
