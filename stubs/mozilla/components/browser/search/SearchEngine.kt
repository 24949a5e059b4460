/*
 * Stand-in for mozilla.components.browser.search.SearchEngine (android-components
 * browser-search), which no registry here serves. Only the members the app calls.
 */
package mozilla.components.browser.search

import android.graphics.Bitmap
import android.net.Uri

/**
 * A search engine: its name, its icon and the URL template that a search term is put into
 * (the "{searchTerms}" placeholder).
 */
class SearchEngine(
    val identifier: String,
    val name: String,
    val icon: Bitmap,
    private val resultUrlTemplate: String
) {
    fun buildSearchUrl(searchTerm: String): String =
        resultUrlTemplate.replace("{searchTerms}", Uri.encode(searchTerm))
}
