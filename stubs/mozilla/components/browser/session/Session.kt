/*
 * Stand-in for mozilla.components.browser.session.Session (android-components browser-session),
 * which no registry here serves. Only the members the app calls.
 */
package mozilla.components.browser.session

import java.util.UUID

/** One browsing session (a tab) and its URL. */
class Session @JvmOverloads constructor(var url: String, val id: String = UUID.randomUUID().toString()) {
    /** Off until set; the browser screen blocks trackers only for sessions that have it on. */
    var trackerBlockingEnabled: Boolean = false
}
