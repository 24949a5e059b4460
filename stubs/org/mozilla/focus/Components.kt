/*
 * Stand-in for org.mozilla.focus.Components of the Focus browser module, whose source is not in
 * the tree. Holds the browser's search engines and sessions.
 */
package org.mozilla.focus

import mozilla.components.browser.search.SearchEngineManager
import mozilla.components.browser.session.SessionManager

class Components {
    val searchEngineManager: SearchEngineManager by lazy { SearchEngineManager() }

    val sessionManager: SessionManager by lazy { SessionManager() }
}
