/*
 * Stand-in for mozilla.components.browser.search.SearchEngineManager (android-components
 * browser-search), which no registry here serves. It reads the engines from the data file
 * assets/search/search_engines.json shipped with it, picking the list of the current locale.
 */
package mozilla.components.browser.search

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Color
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import org.json.JSONObject
import java.util.Locale

class SearchEngineManager(private val dataFile: String = "search/search_engines.json") {

    @Volatile
    private var searchEngines: List<SearchEngine>? = null

    /** Loads the engines in the background; getSearchEngines then answers from memory. */
    @Suppress("DEPRECATION")
    fun loadAsync(context: Context): Deferred<List<SearchEngine>> =
        GlobalScope.async(Dispatchers.IO) { load(context) }

    /** The loaded engines; loads them first (blocking) when loadAsync has not finished yet. */
    fun getSearchEngines(context: Context): List<SearchEngine> = searchEngines ?: load(context)

    /** Reloads the engines when the device language changes, since the list depends on it. */
    fun registerForLocaleUpdates(context: Context) {
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent?) {
                synchronized(this@SearchEngineManager) { searchEngines = null }
                loadAsync(context)
            }
        }, IntentFilter(Intent.ACTION_LOCALE_CHANGED))
    }

    @Synchronized
    private fun load(context: Context): List<SearchEngine> {
        searchEngines?.let { return it }
        val json = context.assets.open(dataFile).bufferedReader().use { JSONObject(it.readText()) }
        val engines = json.getJSONObject("engines")
        val locales = json.getJSONObject("locales")
        val locale = Locale.getDefault()
        val ids = when {
            locales.has(locale.toLanguageTag()) -> locales.getJSONArray(locale.toLanguageTag())
            locales.has(locale.language) -> locales.getJSONArray(locale.language)
            else -> json.getJSONArray("default")
        }
        val list = (0 until ids.length()).map { i ->
            val id = ids.getString(i)
            val engine = engines.getJSONObject(id)
            SearchEngine(id, engine.getString("name"), icon(engine.getString("color")), engine.getString("search"))
        }
        searchEngines = list
        return list
    }

    /** A plain square in the engine's colour stands for its icon. */
    private fun icon(color: String): Bitmap =
        Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.parseColor(color)) }
}
