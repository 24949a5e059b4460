/*
 * Stand-in for mozilla.components.browser.session.SessionManager (android-components
 * browser-session), which no registry here serves. Only the members the app calls.
 */
package mozilla.components.browser.session

/** Holds the open sessions and tells the registered observers about each change. */
class SessionManager {

    interface Observer {
        fun onSessionAdded(session: Session) = Unit
        fun onSessionRemoved(session: Session) = Unit
        fun onSessionSelected(session: Session) = Unit
        fun onSessionsRestored() = Unit
        fun onAllSessionsRemoved() = Unit
    }

    private val observers = mutableListOf<Observer>()
    private val values = mutableListOf<Session>()

    val sessions: List<Session>
        get() = values.toList()

    var selectedSession: Session? = null
        private set

    fun register(observer: Observer) {
        observers.add(observer)
    }

    fun add(session: Session, selected: Boolean = false) {
        values.add(session)
        observers.forEach { it.onSessionAdded(session) }
        if (selected || selectedSession == null) {
            select(session)
        }
    }

    fun select(session: Session) {
        selectedSession = session
        observers.forEach { it.onSessionSelected(session) }
    }

    fun remove(session: Session) {
        if (!values.remove(session)) return
        observers.forEach { it.onSessionRemoved(session) }
        if (selectedSession == session) {
            selectedSession = null
            values.lastOrNull()?.let { select(it) }
        }
        if (values.isEmpty()) {
            observers.forEach { it.onAllSessionsRemoved() }
        }
    }

    fun removeAll() {
        values.clear()
        selectedSession = null
        observers.forEach { it.onAllSessionsRemoved() }
    }
}
