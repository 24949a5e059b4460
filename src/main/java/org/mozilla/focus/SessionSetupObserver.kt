package org.mozilla.focus

import mozilla.components.browser.session.Session
import mozilla.components.browser.session.SessionManager

/**
 * An observer that sets up a new session and configures via the session manger.
 */
class SessionSetupObserver : SessionManager.Observer {
    /**
     * The overrides below only call super and keep the default behaviour.
     */
    override fun onAllSessionsRemoved() {
        super.onAllSessionsRemoved()
    }

    override fun onSessionRemoved(session: Session) {
        super.onSessionRemoved(session)
    }

    override fun onSessionSelected(session: Session) {
        super.onSessionSelected(session)
    }

    override fun onSessionsRestored() {
        super.onSessionsRestored()
    }

    override fun onSessionAdded(session: Session) {
        // Every added session starts with tracker blocking turned on.
        session.trackerBlockingEnabled = true
    }
}
