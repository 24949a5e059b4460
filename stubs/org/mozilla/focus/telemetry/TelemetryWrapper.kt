/*
 * Stand-in for org.mozilla.focus.telemetry.TelemetryWrapper of the Focus browser module, whose
 * source is not in the tree. Telemetry stays on this device: it keeps a client id and the active
 * experiments in preferences and uploads nothing.
 */
package org.mozilla.focus.telemetry

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import org.mozilla.focus.FocusApplicationWrapper
import java.util.UUID

object TelemetryWrapper {
    private const val PREFS = "telemetry"
    private const val KEY_CLIENT_ID = "client_id"
    const val KEY_ACTIVE_EXPERIMENTS = "active_experiments"

    private lateinit var preferences: SharedPreferences

    fun init(application: Application) {
        preferences = application.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        if (!preferences.contains(KEY_CLIENT_ID)) {
            preferences.edit().putString(KEY_CLIENT_ID, UUID.randomUUID().toString()).apply()
        }
    }

    val clientId: String
        get() = preferences.getString(KEY_CLIENT_ID, null)!!

    fun recordActiveExperiments(context: Context) {
        val active = FocusApplicationWrapper.fretboard.getActiveExperiments(context).map { it.id }.toSet()
        preferences.edit().putStringSet(KEY_ACTIVE_EXPERIMENTS, active).apply()
    }
}
