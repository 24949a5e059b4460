/*
 * A process-wide singleton that the host application sets up once through init, passing itself and
 * a FocusProvider. init stores both, then in a fixed order prepares debugging, default settings,
 * telemetry, experiments, search engines, activity visibility tracking and session observers, and
 * finally writes two preference changes. Every FocusProvider override only forwards to the stored
 * provider, so these calls and any read of application need init to have run first, or the
 * lateinit access throws UninitializedPropertyAccessException. Components is built lazily on first
 * use and shared by init and getSearchEngineList.
 */
package org.mozilla.focus

import android.app.Application
import android.content.Context
import android.view.View

import androidx.fragment.app.FragmentActivity
import androidx.preference.PreferenceManager

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import mozilla.components.browser.search.SearchEngine
import mozilla.components.lib.fetch.httpurlconnection.HttpURLConnectionClient
import mozilla.components.service.fretboard.Fretboard
import mozilla.components.service.fretboard.ValuesProvider
import mozilla.components.service.fretboard.source.kinto.KintoExperimentSource
import mozilla.components.service.fretboard.storage.flatfile.FlatFileExperimentStorage

import org.mozilla.focus.searchsuggestions.SearchSuggestionsPreferences
import org.mozilla.focus.session.NotificationSessionObserver
import org.mozilla.focus.session.VisibilityLifeCycleCallback
import org.mozilla.focus.telemetry.TelemetrySessionObserver
import org.mozilla.focus.telemetry.TelemetryWrapper
import org.mozilla.focus.utils.StethoWrapper
import org.mozilla.focus.web.CleanupSessionObserver
import org.mozilla.focus.web.WebViewProvider

object FocusApplicationWrapper : FocusProvider {
    lateinit var application: Application
        private set
    lateinit var provider: FocusProvider
        private set
    /**
     * Created on first access, which normally happens inside init; Kotlin's default lazy
     * synchronizes that first creation.
     */
    val components: Components by lazy { Components() }
    /**
     * Assigned inside loadExperiments during init; it is uninitialized before then.
     */
    lateinit var fretboard: Fretboard

    const val USERNAME = "username"
    const val PASSWORD = "password"
    /**
     * Stays null until init creates it and registers it with the application for activity
     * lifecycle events.
     */
    var visibilityLifeCycleCallback: VisibilityLifeCycleCallback? = null
        private set

    fun init(application: Application,
             provider: FocusProvider) {
        this.application = application
        this.provider = provider

        StethoWrapper.init(application)

        PreferenceManager.setDefaultValues(application, R.xml.settings, false)

        // Telemetry is initialized before loadExperiments, whose values provider reads
        // TelemetryWrapper.clientId and which then records active experiments.
        TelemetryWrapper.init(application)

        loadExperiments(application)

        val searchEngineManager = components.searchEngineManager
        @Suppress("DEPRECATION")
        GlobalScope.launch(Dispatchers.IO) {
            searchEngineManager.loadAsync(application).await()
        }
        // Registration happens straight away, without waiting for the asynchronous load above.
        searchEngineManager.registerForLocaleUpdates(application)

        visibilityLifeCycleCallback = VisibilityLifeCycleCallback(application)
        application.registerActivityLifecycleCallbacks(visibilityLifeCycleCallback)

        with(components.sessionManager) {
            // Show browsing notifications
            register(NotificationSessionObserver(application))
            register(TelemetrySessionObserver())
            register(CleanupSessionObserver(application))
            register(SessionSetupObserver())
        }

        // Disable search suggestions
        val searchSuggestionsPreferences = SearchSuggestionsPreferences(application)
        searchSuggestionsPreferences.disableSearchSuggestions()

        // Disable the firstrun flow.
        val prefs = android.preference.PreferenceManager.getDefaultSharedPreferences(application)
        // apply writes asynchronously, and the flag is set to true again on every init.
        prefs.edit().putBoolean("firstrun_shown", true).apply()
    }

    /**
     * Builds the experiment service from a remote source plus a flat file in the app's files
     * directory, stores it in fretboard before loading, then records active experiments and picks
     * the web engine.
     */
    private fun loadExperiments(context: Context) {
        val experimentsStorageFile = File(context.filesDir, "experiments.json")

        val baseUrl = "https://firefox.settings.services.mozilla.com/v1"
        val bucketName = "main"
        val collectionName = "focus-experiments"

        val experimentSource = KintoExperimentSource(baseUrl, bucketName, collectionName, HttpURLConnectionClient())
        val experimentStorage = FlatFileExperimentStorage(experimentsStorageFile)
        // The client id handed to the experiment service is the telemetry client id.
        val valuesProvider = object : ValuesProvider() {
            override fun getClientId(context: Context): String {
                return TelemetryWrapper.clientId
            }
        }

        fretboard = Fretboard(experimentSource, experimentStorage, valuesProvider)
        fretboard.loadExperiments()

        TelemetryWrapper.recordActiveExperiments(context)

        WebViewProvider.determineEngine()
    }

    /**
     * This override and the others below add no logic; each returns or calls the same member on
     * the provider given to init.
     */
    override fun initToolbar(activity: FragmentActivity, root: View) {
        provider.initToolbar(activity, root)
    }

    override fun initToolbarAndAdjustToStatusBarHeight(activity: FragmentActivity, root: View, statusBarHeight: Int) {
        provider.initToolbarAndAdjustToStatusBarHeight(activity, root, statusBarHeight)
    }

    override fun getAppLogo(): Int = provider.appLogo

    override fun onSessionStart() {
        provider.onSessionStart()
    }
    override fun getNotificationTitle(): String = provider.notificationTitle
    override fun getNotificationLogo(): Int = provider.notificationLogo
    override fun getCurrentTheme(context: Context?): Int = provider.getCurrentTheme(context)

    /**
     * Asks the shared manager directly on each call, so the result may not yet include engines
     * from the background load started in init.
     */
    fun getSearchEngineList(context: Context): List<SearchEngine> {
        val searchEngineManager = components.searchEngineManager
        return searchEngineManager.getSearchEngines(context)
    }

    override fun getFileProviderAuthority(): String = provider.fileProviderAuthority

    override fun getShortcutMainScreen(): String = provider.shortcutMainScreen
}
